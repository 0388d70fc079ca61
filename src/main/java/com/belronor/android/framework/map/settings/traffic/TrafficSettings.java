/*
 * Declares a map setting that exposes the traffic API key, enablement, API config, credentials and
 * tile URL.
 */
package com.belronor.android.framework.map.settings.traffic;

import com.belronor.android.framework.map.settings.MapSetting;

public interface TrafficSettings extends MapSetting {
  void setApiKey(String apiKey);

  InrixApiConfig getConfig();

  String getApiKey();

  boolean isEnabled();

  TrafficConfig getCredentials();

  String getTilesUrl();
}
