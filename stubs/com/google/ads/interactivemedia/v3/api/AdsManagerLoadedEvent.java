// Stand-in for the IMA SDK v3's AdsManagerLoadedEvent; the stand-in loader never loads ads.
package com.google.ads.interactivemedia.v3.api;

public interface AdsManagerLoadedEvent {
    AdsManager getAdsManager();
}
