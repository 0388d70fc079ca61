package com.belronor.android.framework.map.settings.units;

import java.util.Locale;

public enum TemperatureUnit {
  F,
  C;

  /**
   * Matching ignores case; null or any unknown name falls back to F.
   */
  public static TemperatureUnit parse(String unitStr) {
    if (unitStr != null) {
      try {
        return valueOf(unitStr.toUpperCase(Locale.US));
      } catch (IllegalArgumentException e) {
        // not valid TemperatureUnit value
      }
    }
    return F;
  }
}
