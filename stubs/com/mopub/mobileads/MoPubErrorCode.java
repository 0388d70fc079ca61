package com.mopub.mobileads;

/** Stand-in for the MoPub SDK's error codes that an adapter reports. */
public enum MoPubErrorCode {
    ADAPTER_CONFIGURATION_ERROR, NETWORK_NO_FILL
}
