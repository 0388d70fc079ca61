/*
 * Gives access to the SettingsManager that holds the map settings.
 */
package com.belronor.android.framework.map;

import com.belronor.android.framework.map.settings.SettingsManager;

public interface SettingsProvider {
    SettingsManager getSettings();
}
