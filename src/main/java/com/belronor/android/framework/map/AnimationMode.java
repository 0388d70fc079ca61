/*
 * Maps each animation mode to a sweep PlaybackMode and back, so a layer can be checked against a
 * mode through that PlaybackMode's appliesTo test.
 */
package com.belronor.android.framework.map;

import com.belronor.android.framework.map.settings.sweep.LayerSettings;
import com.belronor.android.framework.map.settings.sweep.PlaybackMode;

public enum AnimationMode
{
    STATIC
            {
                @Override
                PlaybackMode getSetting()
                {
                    return PlaybackMode.STATIC;
                }
            },
    LOOPING
            {
                @Override
                PlaybackMode getSetting()
                {
                    return PlaybackMode.LOOPING;
                }
            };

    /**
     * Scans values() in order; a setting no constant returns, including null, falls back to
     * STATIC.
     */
    static AnimationMode fromSetting( PlaybackMode setting )
    {
        for ( AnimationMode direction : values() )
        {
            if ( direction.getSetting() == setting )
                return direction;
        }
        return STATIC;
    }

    abstract PlaybackMode getSetting();

    boolean matches( LayerSettings layer )
    {
        return getSetting().appliesTo( layer );
    }
}
