/*
 * Layer settings whose only change is reporting themselves as static.
 */
package com.belronor.android.framework.map.settings.sweep;

public class StaticLayerSettings extends LayerSettings {

  @Override
  public boolean isStatic() {
    return true;
  }

}
