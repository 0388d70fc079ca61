// Stand-in for the Verve ad SDK's banner listener.
package com.garrotor.advert;

public interface AdListener {
    void onAdLoaded(AdResponse adResponse);

    void onNoAdReturned(AdResponse adResponse);

    void onAdPageFinished();

    void onAdError(AdError adError);
}
