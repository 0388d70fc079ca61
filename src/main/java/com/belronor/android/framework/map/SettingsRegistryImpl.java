/*
 * A registry view over indexed settings holders. Lookups start at a given holder index and fall
 * back to holder 1 when that holder lacks the requested type, and the owning SdkMapConfig is
 * exposed for its feature flags.
 */
package com.belronor.android.framework.map;

import android.util.SparseArray;

import com.belronor.android.framework.map.settings.MapSetting;
import com.belronor.android.framework.map.settings.MapSettings;
import com.belronor.android.framework.map.settings.SettingsContainer;

class SettingsRegistryImpl implements MapSettings
{
    private final SdkMapConfig owner;
    private final SparseArray< SettingsContainer > settingsByIndex;
    private final int startIndex;

    SettingsRegistryImpl( SdkMapConfig owner, int startIndex,
            SparseArray< SettingsContainer > holders )
    {
        this.settingsByIndex = holders;
        this.startIndex = startIndex;
        this.owner = owner;
    }

    @Override
    public SdkMapConfig getSdkMapConfig()
    {
        return owner;
    }

    @Override
    public < T extends MapSetting > T getSetting( Class< T > type )
    {
        int startIndex = this.startIndex;
        // Fall back to the holder at index 1 when the starting holder lacks the type.
        if ( !( (SettingsHolder)settingsByIndex.get( startIndex ) ).hasSetting( type ) )
        {
            startIndex = 1;
        }
        // For example, with startIndex 3 and no UnitSettings in holder 3, UnitSettings comes from
        // holder 1. Each entry must be a SettingsHolder, or the casts fail.
        return ( (SettingsHolder)settingsByIndex.get( startIndex ) ).getSetting( type );
    }
}
