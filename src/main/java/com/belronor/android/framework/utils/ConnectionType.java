/*
 * Network link kinds: none, Wi-Fi or mobile data.
 */
package com.belronor.android.framework.utils;

public enum ConnectionType {
    NONE,
    WIFI,
    MOBILE
}
