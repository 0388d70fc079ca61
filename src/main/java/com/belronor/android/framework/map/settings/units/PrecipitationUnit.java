package com.belronor.android.framework.map.settings.units;

import java.util.Locale;

public enum PrecipitationUnit {
  FEET,
  METER;

  /**
   * Matching ignores case; null or any unknown name falls back to FEET.
   */
  public static PrecipitationUnit parse(String unitStr) {
    if (unitStr != null) {
      try {
        return valueOf(unitStr.toUpperCase(Locale.US));
      } catch (IllegalArgumentException e) {
        // not valid PrecipitationUnit value
      }
    }
    return FEET;
  }
}
