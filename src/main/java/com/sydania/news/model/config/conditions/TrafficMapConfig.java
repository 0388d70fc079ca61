package com.sydania.news.model.config.conditions;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-bound traffic map settings: whether traffic is on (1) and the map to show it on.
 */
public final class TrafficMapConfig {
  @SerializedName("settings") public Settings settings = new Settings();
  @SerializedName("config") public MapConfig config;

  public static class Settings {
    @SerializedName("enabled") public int enabled;
  }
}
