package com.belronor.android.framework.map.settings.device;

import com.belronor.android.framework.map.settings.MapSetting;

/**
 * What the map services are told about the device and app.
 */
public interface DeviceInfo extends MapSetting {
    String getDeviceId();

    String getAppVersion();
}
