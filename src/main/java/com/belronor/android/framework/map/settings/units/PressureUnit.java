/*
 * Enumerates pressure units and parses names case-insensitively, returning INCHES for null or
 * unknown input.
 */
package com.belronor.android.framework.map.settings.units;

public enum PressureUnit {
  INCHES,
  MILLIBARS;

  public static PressureUnit parse(String str) {
    if (str != null) {
      try {
        return valueOf(str.toUpperCase());
      } catch (IllegalArgumentException e) {
      }
    }
    return INCHES;
  }
}
