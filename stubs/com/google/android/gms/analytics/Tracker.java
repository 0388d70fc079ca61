// Stand-in for Google Analytics' Tracker: its own values (screen name, content groups, ...) go with each hit it sends.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class Tracker {
    private final GoogleAnalytics analytics;
    private final Map<String, String> values = new HashMap<>();
    private boolean advertisingIdCollection;
    private boolean autoActivityTracking;

    Tracker(GoogleAnalytics analytics, String trackingId, String clientId) {
        this.analytics = analytics;
        values.put("&tid", trackingId);
        values.put("&cid", clientId);
    }

    public String get(String key) {
        return values.get(key);
    }

    public void set(String key, String value) {
        values.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    /** Screens are tracked by the app's own calls, so this only keeps the flag. */
    public void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<>(values);
        all.putAll(hit);
        analytics.queue(all);
    }
}
