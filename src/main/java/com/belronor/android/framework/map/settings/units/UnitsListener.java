/*
 * Callback interface with one method per unit kind, each taking the new unit of that kind.
 */
package com.belronor.android.framework.map.settings.units;

public interface UnitsListener {
  void onSpeedChanged(SpeedUnit speedUnit);

  void onTemperatureChanged(TemperatureUnit temperatureUnits);

  void onPrecipitationChanged(PrecipitationUnit precipitationUnit);

  void onDistanceChanged(DistanceUnit distanceUnit);

  void onPressureChanged(PressureUnit pressureUnits);
}
