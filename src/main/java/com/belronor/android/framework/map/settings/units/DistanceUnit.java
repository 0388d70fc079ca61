/*
 * Enumerates distance units and parses a name into one, upper-casing it with the default locale so
 * km gives KM, and falling back to MILES for null or unknown input.
 */
package com.belronor.android.framework.map.settings.units;

import java.util.Locale;

public enum DistanceUnit {
  MILES,
  KM,
  NMI;

  public static DistanceUnit parse(String unitStr) {
    if (unitStr != null) {
      try {
        return valueOf(unitStr.toUpperCase(Locale.getDefault()));
      } catch (IllegalArgumentException e) {
        // not valid DistanceUnit value
      }
    }
    return MILES;
  }
}
