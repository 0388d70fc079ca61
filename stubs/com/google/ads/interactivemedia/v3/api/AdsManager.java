// Stand-in for the IMA SDK v3's AdsManager: plays a loaded ad response; the stand-in loader never loads one.
package com.google.ads.interactivemedia.v3.api;

public interface AdsManager {
    void init();

    void start();

    void destroy();

    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdEventListener(AdEvent.AdEventListener listener);
}
