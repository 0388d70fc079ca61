// Stand-in for the Verve ad SDK's banner sizes.
package com.garrotor.advert;

public enum AdSize {
    BANNER, TABLET_BANNER
}
