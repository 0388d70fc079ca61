// Stand-in for the Verve ad SDK's adapter analytics (an analytics service): a tracked event is only logged,
// nothing is sent.
package com.garrotor.advert.analytics;

import android.content.Context;

import com.garrotor.advert.VerveLogger;

import java.util.Map;

public final class AnalyticsTracker {
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void track(Context context, String adapterName, Map<String, String> serverExtras, String adUnitId) {
        VerveLogger.debug("track " + adapterName + " " + serverExtras + " " + adUnitId);
    }
}
