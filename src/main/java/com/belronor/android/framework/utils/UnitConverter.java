/*
 * Static helpers that convert distance, speed, temperature and pressure units, plus pixel scaling
 * by one shared factor set through setScale. Most distance and speed results round to a whole
 * number, so small inputs can come out as zero.
 */
package com.belronor.android.framework.utils;

public class UnitConverter {

	/**
	 * Stays 0 until setScale is called, so both scale methods return 0 before then.
	 */
	private static float scale;
	
	public static float scaleDouble(final double value) {
		return (float)(value * UnitConverter.scale);
	}
		
	public static int scaleInt(final int value) {
		// Adding 0.5 before the cast rounds positive results to the nearest integer: with scale
		// 1.5, an input of 3 gives 4.5 + 0.5 = 5. A negative result is truncated toward zero
		// instead, so -3 gives -4.
		return (int)(value * UnitConverter.scale + 0.5f);
	}
	
	public static void setScale(final float scale) {
		UnitConverter.scale = scale;
	}
	
	public static int milesToKilometers(final float value) {
		return Math.round(value * 1.609344f);
	}
	
	public static int mphToKnots(final float value) {
		// The cast truncates rather than rounds: 10 mph gives 8.68976, which returns 8.
		return (int)(value * 0.868976f);
	}

	public static float fahrenheitToCelsius(final float value) {
		return (value - 32f) * 0.5555556f; 
	}
	
	public static float celsiusToFahrenheit(final float value) {
		return value / 0.5555556f + 32f;
	}
	
	public static float feetToMeters(final float value) {
		return value * 0.3048f; 
	}
	
	public static float millibarsToInches(final float value) {
		return value / 33.863754f; 
	}
	
	public static int metersPerSecondToMph(final float value) {
		return Math.round(value * 2.2369363f);
	}
	
	public static int metersPerSecondToKnots(final float value) {
		return Math.round(value * 1.9438444f);
	}
	
	public static int metersPerSecondToKmh(final float value) {
		return Math.round(value * 3.6f);
	}
	
	public static int metersToKilometers(final float value) {
		// Rounds to whole kilometers, so 1400 m returns 1 and 2600 m returns 3.
		return Math.round(value * 0.001f);
	}
	
	public static int metersToMiles(final float value) {
		return Math.round(value * 0.0006213712f);
	}
	
	public static int metersToNauticalMiles(final float value) {
		return Math.round(value * 0.0005399568f);
	}
	
	public static int milesToKilometersRounded(float value) {
	    return Math.round(value * 1.609344f);
	}
	
	public static int milesToMeters(float value) {
	    // Dividing by 0.001 multiplies by 1000: 2 miles gives about 3218.688, which rounds to 3219
	    // meters.
	    return Math.round(value * 1.609344f / 0.001f);
	}
	
	public static int nauticalMilesToKilometers(float value) {
	    return Math.round(value / 0.0005399568f * 0.001f);
	}
	
	public static int kilometersToMeters(float value) {
	    return Math.round(value / 0.001f);
	}

	public static float kilometersToMiles(float value){
		return value / 1.609344f;
	}
}
