package com.belronor.android.framework.map.settings.sweep;

/**
 * Contains defined length units for sweep arm animation.
 */
public enum LengthUnit {
    /** Kilometers */
    KILOMETERS,
    /** Miles */
    MILES,
    /** Nautical miles */
    NAUTICAL_MILES,
    /** undefined unit */
    UNDEFINED
}
