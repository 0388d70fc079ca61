package com.belronor.android.framework.map.settings;

/**
 * Marks a settings type that can be looked up by its interface class.
 */
public interface MapSetting {
}
