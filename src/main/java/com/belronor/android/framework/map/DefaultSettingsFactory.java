/*
 * A single-slot settings holder backed by the app's default SharedPreferences; it reports one
 * settings set and supplies no setting classes of its own.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belronor.android.framework.map.settings.MapSetting;

import java.util.List;

class DefaultSettingsFactory extends SettingsHolder
{
    DefaultSettingsFactory( Context context )
    {
        super( context );
    }

    @Override
    protected SharedPreferences createPreferences( int index )
    {
        // The index is ignored, so every slot gets the same default preferences.
        return PreferenceManager.getDefaultSharedPreferences( context );
    }

    @Override
    protected List< Class< ? extends MapSetting > > createSettingClasses()
    {
        return null;
    }

    @Override
    public int getSettingsCount()
    {
        return 1;
    }
}
