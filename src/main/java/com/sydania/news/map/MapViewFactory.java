/*
 * Chooses the map implementation. Type 1 always gets the WSI provider; otherwise the configured
 * weather provider string picks WSI or Google, and any other value returns null.
 */
package com.sydania.news.map;

import com.sydania.news.appconfig.AppConfigManager;

public final class MapViewFactory {
  public static MapView2 createMapView(int mapType) {
    String config = AppConfigManager.getInstance().getCurrentConfig().weather.getWeatherProvider();
    MapView2 mapView2 = null;
    if (mapType == 1) {
      mapView2 = new WsiMapProvider();
    } else if (config.equals("wsi")) {
      mapView2 = new WsiMapProvider();
    } else if (config.equals("wdt")) {
      mapView2 = new GoogleMapProvider();
    }
    return mapView2;
  }
}
