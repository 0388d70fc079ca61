/*
 * Base for a settings container that stores setting objects keyed by their interface class, plus
 * the preferences and setting class list a subclass supplies. MapSettingsManager fills it through
 * putSetting and reads it through getSetting and hasSetting. The attach methods pass the holder's
 * default index into specific settings.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;

import com.belronor.android.framework.map.settings.MapSetting;
import com.belronor.android.framework.map.settings.SettingsContainer;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SettingsHolder implements SettingsContainer {

    protected final Context context;
    private final SharedPreferences preferences;
    private final Map<Class<? extends MapSetting>, MapSetting> settings = new HashMap<Class<? extends MapSetting>, MapSetting>();
    private final List<Class<? extends MapSetting>> settingClasses;

    SettingsHolder(Context context) {
        this.context = context;
        // Both abstract factories run inside this constructor, before subclass fields are
        // assigned, so implementations must not rely on those fields.
        preferences = createPreferences(getDefaultIndex());
        settingClasses = createSettingClasses();
    }

    protected int getDefaultIndex() {
        return 1;
    }

    protected abstract SharedPreferences createPreferences(int index);

    <T extends MapSetting> T getSetting(Class<T> tClass) {
        // Unchecked cast; returns null when no setting is stored for the class.
        return (T) settings.get(tClass);
    }

    void attachLayerSettings(LayerSettingsManager settings) {
        settings.initRasterLayers(getDefaultIndex());
    }

    void attachMapViewTypeSettings(MapViewTypeSettings settings) {
        // Uses the parsed type for this holder's index, with index 1 as the fallback.
        settings.setDefaultMapViewType(getDefaultIndex(), 1);
    }

    void attachOverlaySettings(OverlayManager settings) {
        settings.selectGroup(getDefaultIndex());
    }

    void putSetting(Class<? extends MapSetting> clazz, MapSetting setting) {
        settings.put(clazz, setting);
    }

    SharedPreferences getPreferences() {
        return preferences;
    }

    <T extends MapSetting> boolean hasSetting(Class<T> clazz) {
        return settings.containsKey(clazz);
    }

    List<Class<? extends MapSetting>> getSettingClasses() {
        return settingClasses;
    }

    protected abstract List<Class<? extends MapSetting>> createSettingClasses();

    Collection<MapSetting> getSettings() {
        // This is a view backed by the map, not a copy.
        return settings.values();
    }
}
