package com.belronor.android.framework.map.settings;

import com.belronor.android.framework.map.SdkMapConfig;

/**
 * The settings of one map, looked up by their interface class.
 */
public interface MapSettings {
    SdkMapConfig getSdkMapConfig();

    <T extends MapSetting> T getSetting(Class<T> type);
}
