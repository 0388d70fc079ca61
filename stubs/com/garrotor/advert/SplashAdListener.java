// Stand-in for the Verve ad SDK's splash ad listener.
package com.garrotor.advert;

public interface SplashAdListener {
    void onAdReady();

    void onAdFailed();
}
