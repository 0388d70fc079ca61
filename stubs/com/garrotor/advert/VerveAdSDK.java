// Stand-in for the Verve ad SDK's entry point (an ad service, not rebuilt here). It only remembers that the
// app switched it on; no ad is ever fetched.
package com.garrotor.advert;

import android.app.Application;
import android.content.Context;

public final class VerveAdSDK {
    private static String appId;

    private VerveAdSDK() { }

    public static void initialize(Application application, String id) {
        appId = id == null ? "" : id;
        VerveLogger.debug("VerveAdSDK initialized with app id '" + appId + "'");
    }

    /** True once initialize has run. */
    public static boolean isOn(Context context) {
        return appId != null;
    }
}
