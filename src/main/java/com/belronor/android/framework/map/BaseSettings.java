/*
 * Shared base for preference-backed map settings: each subclass gets the context, the registry for
 * reaching sibling settings, and the SharedPreferences it reads and writes.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;

import com.belronor.android.framework.map.settings.MapSetting;
import com.belronor.android.framework.map.settings.MapSettings;

public abstract class BaseSettings implements ConfiguratorProvider, MapSetting
{
    /**
     * Uses the runtime subclass name, so a UnitsSettings instance gets "UnitsSettings" and not the
     * base class name.
     */
    protected final String tag = getClass().getSimpleName();
    protected final Context context;
    protected final SharedPreferences preferences;
    protected final MapSettings settingsRegistry;

    BaseSettings( Context context, MapSettings settingsRegistry, SharedPreferences preferences )
    {
        this.context = context;
        this.settingsRegistry = settingsRegistry;
        this.preferences = preferences;
    }

    public void reset() {}

    /**
     * A null value removes the key instead of storing null; apply() updates the in-memory
     * preferences at once and writes to disk in the background.
     */
    void saveValue( String key, String value )
    {
        ( value != null ? preferences.edit().putString( key, value ) : preferences.edit()
                .remove( key ) ).apply();
    }
}
