/*
 * Formats a float with a DecimalFormat pattern, and turns a millibar pressure into text in the
 * pressure unit chosen in the settings.
 */
package com.belronor.android.framework.utils;

import android.content.res.Resources;

import com.belronor.android.framework.map.settings.units.PressureUnit;
import com.belronor.android.framework.map.settings.units.UnitSettings;

import java.text.DecimalFormat;

public class FormatUtils {

    public static String formatNumber(float value, String pattern) {
        return new DecimalFormat(pattern).format(value);
    }

    /**
     * The pressure is given in millibars and shown in the unit of the settings.
     */
    public static String formatPressure(Resources resources, float millibars, UnitSettings units) {
        if (units != null && PressureUnit.INCHES == units.getPressureUnit()) {
            // Converts to inches with two decimals, so 1013.25 mb gives "29.92 in".
            return formatNumber(millibars * 0.02953f, "##0.00") + " in";
        }
        // Null settings also end here; the value is rounded to whole millibars, so 1013.25 gives
        // "1013 mb".
        return formatNumber(millibars, "###0") + " mb";
    }
}
