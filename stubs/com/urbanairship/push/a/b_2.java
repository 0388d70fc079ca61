// Stand-in for the Urban Airship SDK's notification factory: the icon and accent colour the app gives.
package com.urbanairship.push.a;

import android.content.Context;

public class b_2 {
    private final Context context;
    private int smallIconId;
    private int color;

    public b_2(Context context) {
        this.context = context;
    }

    /** The small icon. */
    public void a(int smallIconId) {
        this.smallIconId = smallIconId;
    }

    /** The accent colour. */
    public void b(int color) {
        this.color = color;
    }
}
