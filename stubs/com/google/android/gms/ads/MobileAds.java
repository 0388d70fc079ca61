// Stand-in for Google Mobile Ads' MobileAds: there is no SDK to set up.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
