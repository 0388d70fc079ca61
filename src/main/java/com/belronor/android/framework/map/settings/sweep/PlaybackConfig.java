/*
 * Holds playback frame and delay values as public static mutable fields, shared by all code in the
 * process.
 */
package com.belronor.android.framework.map.settings.sweep;

public class PlaybackConfig {

  public static int frameCount = 12;
  public static int frameStep = 5;

  private static long shortDelayBase = 100;
  private static long longDelayBase = 600;
  public static long	shortDelay = shortDelayBase;
  public static long	longDelay = longDelayBase;

}
