// Stand-in for the MoPub SDK's error codes that an adapter reports.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    ADAPTER_CONFIGURATION_ERROR, NETWORK_NO_FILL
}
