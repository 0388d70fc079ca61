/*
 * No-op UnitsListener: every callback is empty, so subclasses override only the unit changes they
 * need.
 */
package com.belronor.android.framework.map.settings.units;

public class DefaultUnitsListener implements UnitsListener {

	@Override
	public void onPrecipitationChanged(PrecipitationUnit precipitationUnit) {

	}

	@Override
	public void onTemperatureChanged(TemperatureUnit temperatureUnits) {

	}

	@Override
	public void onPressureChanged(PressureUnit pressureUnits) {

	}

	@Override
	public void onDistanceChanged(DistanceUnit distanceUnit) {

	}

	@Override
	public void onSpeedChanged(SpeedUnit speedUnit) {

	}

}
