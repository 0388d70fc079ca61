/*
 * Answers whether the device has a connected active network and whether that network counts as
 * fast. The ConnectivityManager is fetched once when the class loads, from the application
 * context, and each call rereads the active network info.
 */
package com.sydania.news.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.sydania.news.App;

public class NetworkUtils {

    private static final ConnectivityManager connectivityManager = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

    public static boolean isConnected() {
        // getActiveNetworkInfo returns null when there is no default network, which counts as not
        // connected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isOnFastNetwork() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // isConnected is checked first and short-circuits, so the type lookup runs only after a
        // connected network was seen.
        return isConnected() && isFastNetworkType(networkInfo.getType(), networkInfo.getSubtype());
    }

    /**
     * Wi-Fi is always fast. On mobile only the EVDO_0, EVDO_A and LTE subtypes are fast, and every
     * other subtype, unknown ones included, is not. Any other connection type, such as Ethernet,
     * counts as slow.
     */
    private static boolean isFastNetworkType(int type, int subtype) {
        switch (type) {
            case ConnectivityManager.TYPE_WIFI:
                return true;
            case ConnectivityManager.TYPE_MOBILE:
                switch (subtype) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return false;
                    default:
                        return false;
                }
            default:
                return false;
        }
    }
}
