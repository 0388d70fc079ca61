package com.belronor.android.framework.map.settings.units;

import java.util.Locale;

public enum SpeedUnit {
  MPH,
  KPH;

  /**
   * Matching ignores case; null or any unknown name falls back to MPH.
   */
  public static SpeedUnit parse(String unitStr) {
    if (unitStr != null) {
      try {
        return valueOf(unitStr.toUpperCase(Locale.US));
      } catch (IllegalArgumentException e) {
        // not valid SpeedUnit value
      }
    }
    return MPH;
  }
}
