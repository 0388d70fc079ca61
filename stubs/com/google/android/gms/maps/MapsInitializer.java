// Stand-in for Google Play services maps' MapsInitializer: the stand-in maps need no setup, so it reports success (0).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
