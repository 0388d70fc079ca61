package com.belronor.android.framework.map.settings.sweep;

/**
 * Contains defined speed units for sweeping animation.
 */
public enum SpeedUnit {
    /** Milliseconds. */
    MSECONDS,
    /** Seconds. */
    SECONDS,
    /** Minutes. */
    MINUTES,
    /** Undefined unit. */
    UNDEFINED
}
