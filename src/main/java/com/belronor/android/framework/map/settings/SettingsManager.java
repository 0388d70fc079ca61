package com.belronor.android.framework.map.settings;

import com.belronor.android.framework.map.SdkMapConfig;

/**
 * Reads the map configs and hands out the settings built from them, per index.
 */
public interface SettingsManager {
    <T extends MapSetting> T getSetting(Class<T> tClass);

    MapSettings getSettings(int index);

    void initialize(SdkMapConfig config);
}
