/*
 * Declares a map setting that reports the current speed, temperature, precipitation, distance and
 * pressure units, and registers UnitsListener callbacks for their changes.
 */
package com.belronor.android.framework.map.settings.units;

import com.belronor.android.framework.map.settings.MapSetting;

public interface UnitSettings extends MapSetting {
  SpeedUnit getSpeedUnit();

  TemperatureUnit getTemperatureUnit();

  PrecipitationUnit getPrecipitationUnit();

  DistanceUnit getDistanceUnit();

  PressureUnit getPressureUnit();


  void addListener(UnitsListener listener);

  void removeListener(UnitsListener listener);
}
