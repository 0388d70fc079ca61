// Stand-in for the Verve ad SDK's interstitial sizes.
package com.garrotor.advert;

public enum FullscreenAdSize {
    PHONE, TABLET
}
