package com.garrotor.advert;

/** Stand-in for the Verve ad SDK's splash ad listener. */
public interface SplashAdListener {
    void onAdReady();

    void onAdFailed();
}
