// Stand-in for Google Analytics (an analytics service this machine can't reach): trackers queue their hits here and
// dispatchLocalHits() hands them to the log, the only place they can go.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final String clientId;
    private final List<Map<String, String>> pendingHits = new ArrayList<>();

    private GoogleAnalytics(String clientId) {
        this.clientId = clientId;
    }

    /** The client ID is random, made once per install and kept in the app's own preferences. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            SharedPreferences prefs = context.getSharedPreferences("gms_analytics", Context.MODE_PRIVATE);
            String clientId = prefs.getString("cid", null);
            if (clientId == null) {
                clientId = UUID.randomUUID().toString();
                prefs.edit().putString("cid", clientId).apply();
            }
            instance = new GoogleAnalytics(clientId);
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId, clientId);
    }

    public boolean isInitialized() {
        return true;
    }

    synchronized void queue(Map<String, String> hit) {
        pendingHits.add(hit);
    }

    public synchronized void dispatchLocalHits() {
        for (Map<String, String> hit : pendingHits) {
            Log.i("GoogleAnalytics", "hit " + hit);
        }
        pendingHits.clear();
    }
}
