/*
 * Builds a TrafficConfig from key, secret, user, host and region, optionally seeded from an
 * existing config and then adjusted through chained with-setters.
 */
package com.belronor.android.framework.map.settings.traffic;

public class TrafficSettingsBuilder {
  private String key;
  private String secret;
  private String user;

  private String host;
  private String region;

  /**
   * A null config leaves every field null, so build yields a config with all five values null
   * unless setters are called.
   */
  public TrafficSettingsBuilder(TrafficConfig config) {
    if (config != null) {
      withKey(config.getKey())
              .withSecret(config.getSecret())
              .withUser(config.getUser())
              .withHost(config.getHost())
              .withRegion(config.getRegion());
    }
  }

  public TrafficConfig build() {
    // Each call creates a new config from the current field values.
    return new TrafficConfig(key, secret, user, host, region);
  }

  public TrafficSettingsBuilder withKey(String key) {
    this.key = key;
    return this;
  }

  public TrafficSettingsBuilder withSecret(String secret) {
    this.secret = secret;
    return this;
  }

  public TrafficSettingsBuilder withUser(String user) {
    this.user = user;
    return this;
  }

  public TrafficSettingsBuilder withHost(String host) {
    this.host = host;
    return this;
  }

  public TrafficSettingsBuilder withRegion(String region) {
    this.region = region;
    return this;
  }
}
