package com.garrotor.advert;

/** Stand-in for the Verve ad SDK's banner sizes. */
public enum AdSize {
    BANNER, TABLET_BANNER
}
