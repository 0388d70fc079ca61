package com.garrotor.advert;

/** Stand-in for the Verve ad SDK's interstitial sizes. */
public enum FullscreenAdSize {
    PHONE, TABLET
}
