package com.sydania.news.model.config.conditions;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-bound traffic map settings: whether traffic is on (1) and the map to show it on.
 */
public final class TrafficMapConfig {
  @SerializedName("settings") public Settings settings = new Settings();
  @SerializedName("config") public Config config;

  public static class Settings {
    @SerializedName("enabled") public int enabled;
  }

  public static class Config {
    @SerializedName("mapConfig") public MapConfig mapConfig;

    /**
     * Like the radar block's, the config is read back from what the user saved for its type.
     */
    public MapConfig getMapConfig() {
      return mapConfig.load();
    }
  }
}
