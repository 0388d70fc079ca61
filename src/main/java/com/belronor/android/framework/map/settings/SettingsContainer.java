package com.belronor.android.framework.map.settings;

/**
 * A set of settings holders, one per index.
 */
public interface SettingsContainer {
    int getSettingsCount();
}
