// Stand-in for the Outbrain SDK's recommendations response.
package com.outbrain.OBSDK.c;

import java.util.ArrayList;

public class g_2 {
    private final ArrayList<e_2> recommendations;

    public g_2(ArrayList<e_2> recommendations) {
        this.recommendations = recommendations;
    }

    /** All recommendations. */
    public ArrayList<e_2> c() {
        return recommendations;
    }
}
