/*
 * Chooses a map configuration profile from an SDK token: a config file name plus map, traffic and
 * weather flags. The constructor compares the token with a fixed set of Base64-encoded keys in
 * order and takes the first match. An unmatched token gets the undefined config file with every
 * flag false. File name and flags are set separately, so profiles can share a file name while
 * differing in flags.
 */
package com.belronor.android.framework.map;

import android.util.Base64;

import com.belronor.android.framework.utils.StringUtils;

public final class SdkMapConfig {
    private final String configFileName;
    private final boolean mapEnabled;
    private final boolean trafficEnabled;
    private final boolean weatherEnabled;

    private SdkMapConfig(String sdkToken) {
        if (matchesKey(sdkToken, "N0I0OTY2REUtOTM2Ri00QTg4LUJENDUtOTVGREE2OTc3NjZG")) {
            configFileName = "weather_sdk_map_config.xml";
            mapEnabled = true;
            trafficEnabled = false;
            weatherEnabled = false;
        } else if (matchesKey(sdkToken, "M0MzMzg4QjMtRDYzMy00RDQyLUExMzYtQzJCNkRGMzNCQTE4")) {
            configFileName = "traffic_sdk_map_config.xml";
            mapEnabled = true;
            trafficEnabled = true;
            weatherEnabled = false;
        } else if (matchesKey(sdkToken, "RDc4MEEzQTEtNTdDNy00MDA0LTgwOTMtRjk2RjYwMEIzMzk3")) {
            configFileName = "full_sdk_map_config.xml";
            mapEnabled = true;
            trafficEnabled = true;
            weatherEnabled = false;
        } else if (matchesKey(sdkToken, "QzZBNkYxQkYtMEE4QS00RkQ4LTg3MkEtMkZBN0YyNjc4MTIx")) {
            configFileName = "weather_sdk_map_config.xml";
            mapEnabled = true;
            trafficEnabled = false;
            weatherEnabled = true;
        } else if (matchesKey(sdkToken, "NUMzOTM4RjgtREJFMy00NUM2LUFFRjgtREIzNjhEOEY5M0Y=")) {
            configFileName = "full_sdk_map_config.xml";
            mapEnabled = true;
            trafficEnabled = true;
            weatherEnabled = true;
        } else {
            configFileName = "undefined_sdk_map_config.xml";
            mapEnabled = false;
            trafficEnabled = false;
            weatherEnabled = false;
        }
    }

    /**
     * Each call builds a new instance; nothing is cached.
     */
    public static SdkMapConfig create(String sdkToken) {
        return new SdkMapConfig(sdkToken);
    }

    /**
     * Decodes the key on each call and compares the decoded text with the token through
     * StringUtils.equals; new String uses the platform default charset.
     */
    private static boolean matchesKey(String sdkToken, String key) {
        return StringUtils.equals(sdkToken, new String(Base64.decode(key, Base64.DEFAULT)));
    }

    boolean isMapEnabled() {
        return mapEnabled;
    }

    boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    boolean isWeatherEnabled() {
        return weatherEnabled;
    }

    String getConfigFileName() {
        return configFileName;
    }

}
