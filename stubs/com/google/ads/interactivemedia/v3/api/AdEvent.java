// Stand-in for the IMA SDK v3's AdEvent.
package com.google.ads.interactivemedia.v3.api;

import java.util.Map;

public interface AdEvent {
    /**
     * Seven types only; the IMA SDK also has STARTED, COMPLETED and more.
     */
    enum AdEventType {
        ALL_ADS_COMPLETED,
        CLICKED,
        CONTENT_PAUSE_REQUESTED,
        CONTENT_RESUME_REQUESTED,
        LOADED,
        SKIPPED,
        TAPPED
    }

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    AdEventType getType();

    Ad getAd();

    Map<String, String> getAdData();
}
