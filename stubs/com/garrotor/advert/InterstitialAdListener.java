package com.garrotor.advert;

/** Stand-in for the Verve ad SDK's interstitial listener. */
public interface InterstitialAdListener {
    void onAdReady();

    void onAdFailed(AdError error);

    void onNoAdReturned();

    void onAdClosed();
}
