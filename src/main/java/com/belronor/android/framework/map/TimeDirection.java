/*
 * Mirrors the sweep TimeDirection enum under the same constant names; each constant returns its
 * sweep counterpart, and fromSetting maps back.
 */
package com.belronor.android.framework.map;

public enum TimeDirection
{
    PAST
            {
                @Override
                com.belronor.android.framework.map.settings.sweep.TimeDirection getSetting()
                {
                    return com.belronor.android.framework.map.settings.sweep.TimeDirection.PAST;
                }
            },
    FUTURE
            {
                @Override
                com.belronor.android.framework.map.settings.sweep.TimeDirection getSetting()
                {
                    return com.belronor.android.framework.map.settings.sweep.TimeDirection.FUTURE;
                }
            };

    static TimeDirection fromSetting( com.belronor.android.framework.map.settings.sweep.TimeDirection direction )
    {
        // Scans values() in order; an unmatched direction, including null, maps to PAST.
        for ( TimeDirection timeDirection : values() )
            if ( timeDirection.getSetting() == direction )
                return timeDirection;
        return PAST;
    }

    abstract com.belronor.android.framework.map.settings.sweep.TimeDirection getSetting();
}
