package com.garrotor.advert;

/** Stand-in for the Verve ad SDK's banner listener. */
public interface AdListener {
    void onAdLoaded(AdResponse adResponse);

    void onNoAdReturned(AdResponse adResponse);

    void onAdPageFinished();

    void onAdError(AdError adError);
}
