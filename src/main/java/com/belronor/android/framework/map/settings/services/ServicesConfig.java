package com.belronor.android.framework.map.settings.services;

import com.belronor.android.framework.map.settings.MapSetting;

/**
 * Where the weather data services are, from the configuration.
 */
public interface ServicesConfig extends MapSetting {
    String getServicesUrl();

    String getServiceId();
}
