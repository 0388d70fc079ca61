/*
 * Immutable holder for five tile service credential strings, passed around as one value.
 */
package com.belronor.android.framework.map.settings.traffic;

/**
 * The Tessera tile service credentials, as TrafficSettingsBuilder names its fields.
 */
public class TrafficConfig {
    /**
     * Nothing is checked on construction; nulls and empty strings pass through to the getters
     * unchanged.
     */
    private final String key;
    private final String secret;
    private final String user;
    private final String host;
    private final String region;

    /**
     * The order is key, secret, user, host, region; all are Strings, so swapping two still
     * compiles.
     */
    public TrafficConfig(String key, String secret, String user, String host, String region) {
        this.key = key;
        this.secret = secret;
        this.user = user;
        this.host = host;
        this.region = region;
    }

    public String getKey() {
        return key;
    }

    public String getSecret() {
        return secret;
    }

    public String getUser() {
        return user;
    }

    public String getHost() {
        return host;
    }

    public String getRegion() {
        return region;
    }
}
