/*
 * Holds the configuration of one map layer: its data source, localized and unit-specific labels,
 * style, legend, timing, location and display flags. Most values come in through setters and are
 * read back by other code. Source-derived values (ID, past and future IDs, data provider, period,
 * availability) are delegated to the LayerSource and come back null or false when none is set.
 * Label lookup falls back through the language and unit maps, a LayerDataCollector is created
 * lazily, and subclasses change behaviour by overriding isStatic or createDataCollector.
 */
package com.belronor.android.framework.map.settings.sweep;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.dataprovider.ITilesDataProvider;
import com.belronor.android.framework.map.settings.Interval;
import com.belronor.android.framework.map.settings.geodata.GeoObject;
import com.belronor.android.framework.map.settings.units.SpeedUnit;
import com.belronor.android.framework.map.settings.units.TemperatureUnit;
import com.belronor.android.framework.map.settings.units.UnitSettings;
import com.belronor.android.framework.utils.Defaults;
import com.belronor.android.framework.utils.ResourceUtils;
import com.belronor.android.framework.utils.StringUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LayerSettings {

  /**
   * Lower-cased names of the speed units, built the same way getUnitLabel builds its lookup keys,
   * so labels registered through these aliases are found.
   */
  private static final String[] speedUnitKeys = new String[]{
          SpeedUnit.MPH.toString().toLowerCase(),
          SpeedUnit.KPH.toString().toLowerCase()};
  private static final String[] temperatureUnitKeys = new String[]{
          TemperatureUnit.F.toString().toLowerCase(),
          TemperatureUnit.C.toString().toLowerCase()};
  LayerSource layerSource;
  /**
   * Insertion order matters: the first label added is the last fallback of getLanguageLabel, and a
   * null key holds a language-neutral label.
   */
  final Map<String, String> labelsByLanguage = new LinkedHashMap<>(2);
  /**
   * Keyed by lower-cased unit name; the empty-string key holds a label that applies to every unit.
   */
  final Map<String, String> labelsByUnit = new LinkedHashMap<>();
  private SweepArmSpeed legend;
  private boolean looping;
  int index = -1;
  /**
   * Created on the first getDataCollector call and cached; takes no part in equals or hashCode.
   */
  private LayerDataCollector dataCollector;
  private boolean enabled;
  boolean mergedLabels;
  boolean useUnitLabels;
  Set<GeoObject> geoObjects = null;
  /**
   * The -1 default marks the scale as unset, and isComplete stays false until another value is
   * set.
   */
  private float scale = -1;
  private Interval config;
  private SweepArmLength timeConfig;
  private LatLng location;
  private LayerStyle style;
  private boolean reverse;
  private boolean legendShown;
  private boolean bumpMapping;
  private Drawable icon;
  private String key;
  private int zIndex = -1;

  // Registers one label per unit alias when the name carries one of the alias suffixes.
  private boolean addUnitAliases(final String unitName, final String[] aliases) {
    String newname = StringUtils.removeSuffix(unitName, "_", aliases);
    // A changed name means removeSuffix matched one alias. Every alias then gets newname plus its
    // own suffix, so a speed label added once covers both speed units; for example, if the name
    // reduced to wind, mph maps to wind_mph and kph to wind_kph.
    if (!newname.equals(unitName)) {
      for (String unit : aliases) {
        labelsByUnit.put(unit, newname + "_" + unit);
      }
      return true;
    }
    return false;
  }

  /**
   * Returns the label for the device language, falling back in turn to the null-language entry,
   * the Defaults.LOCALE language and finally the first label inserted; the result is null when no
   * labels were added. The context argument is never read, which is why toString can pass null.
   */
  public String getLanguageLabel(final Context context) {
    String languageLabel = labelsByLanguage.get(Locale.getDefault().getLanguage());
    if (TextUtils.isEmpty(languageLabel)) {
      languageLabel = labelsByLanguage.get(null);
    }
    if (TextUtils.isEmpty(languageLabel)) {
      languageLabel =
              labelsByLanguage.get(Defaults.LOCALE.getLanguage());
      if (TextUtils.isEmpty(languageLabel)) {
        Iterator<String> iter = labelsByLanguage.values().iterator();
        if (iter.hasNext()) {
          languageLabel = iter.next();
        }
      }
    }
    return languageLabel;
  }

  /**
   * When useUnitLabels is on, tries the current speed unit, then the current temperature unit, and
   * otherwise uses the empty-string entry, which may be null. For example, with both speed aliases
   * registered and the speed unit set to KPH, the KPH label is returned before temperature is
   * checked. With useUnitLabels off, only the empty-string entry is read.
   */
  public String getUnitLabel(final UnitSettings unitSettings) throws Resources.NotFoundException {
    String result = null;
    if (!labelsByUnit.isEmpty()) {
      if (useUnitLabels) {
        SpeedUnit unit = unitSettings.getSpeedUnit();
        if (unit != null) {
          result = labelsByUnit.get(unit.toString().toLowerCase());
          if (result != null) {
            return result;
          }
        }
        TemperatureUnit temperature = unitSettings.getTemperatureUnit();
        if (temperature != null) {
          result = labelsByUnit.get(temperature.toString().toLowerCase());
          if (result != null) {
            return result;
          }
        }
      }
      result = labelsByUnit.get("");
    }
    return result;
  }

  public void setScale(float scale) {
    this.scale = scale;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public void setLocation(LatLng location) {
    this.location = location;
  }

  public void setConfig(Interval config) {
    this.config = config;
  }

  public void setLayerSource(LayerSource layerSource) {
    this.layerSource = layerSource;
  }

  public void setStyle(LayerStyle style) {
    this.style = style;
  }

  public void setTimeConfig(SweepArmLength timeConfig) {
    this.timeConfig = timeConfig;
  }

  public void setLegend(SweepArmSpeed legend) {
    this.legend = legend;
  }

  /**
   * Sets only the legend-shown flag; the SweepArmSpeed overload above sets the legend itself,
   * which isComplete requires.
   */
  public void setLegend(boolean legendShown) {
    this.legendShown = legendShown;
  }

  public void setBumpMapping(boolean bumpMapping) {
    this.bumpMapping = bumpMapping;
  }

  public void setIcon(Drawable icon) {
    this.icon = icon;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void putLanguageLabel(final String language, final String layerName) {
    labelsByLanguage.put(language, layerName);
  }

  public void setGeoObjects(Set<GeoObject> models) {
    geoObjects = models;
  }

  public void setMergedLabels(boolean mergedLabels) {
    this.mergedLabels = mergedLabels;
  }

  /**
   * A non-empty unit name stores the normalized label under that name, lower-cased. A null or
   * empty unit name tries the speed aliases, then the temperature aliases. Only when neither
   * matches is the label stored under the empty-string key, and useUnitLabels is then switched
   * off, so getUnitLabel returns that label whatever the units are. An alias match does not switch
   * useUnitLabels on; the caller must do that.
   */
  public void addUnitLabel(String unitName, String layerName) {
    layerName = ResourceUtils.normalize(layerName);
    if (unitName != null && !"".equals(unitName)) {
      labelsByUnit.put(unitName.toLowerCase(), layerName);
    } else {
      if (!addUnitAliases(layerName, speedUnitKeys) && !addUnitAliases(layerName, temperatureUnitKeys)) {
        labelsByUnit.put("", layerName);
        setUseUnitLabels(false);
      }
    }
  }

  public void setLooping(boolean looping) {
    this.looping = looping;
  }

  public void setZIndex(int zIndex) {
    this.zIndex = zIndex;
  }

  public LayerSource getLayerSource() {
    return layerSource;
  }

  Interval getConfig() {
    return config;
  }

  public void setUseUnitLabels(boolean useUnitLabels) {
    this.useUnitLabels = useUnitLabels;
  }

  /**
   * Asks the data provider's layer config for the period of this layer's interval. It needs a
   * layer source with a data provider, because getDataProvider returns null otherwise.
   */
  public long getPeriod() {
    return getDataProvider().getLayerConfig().getPeriod(getConfig());
  }

  public void setReverse(boolean reverse) {
    this.reverse = reverse;
  }

  public boolean isLooping() {
    return looping;
  }

  /**
   * Compares the source, both label maps, geo objects, interval, time config, legend, style,
   * location, key, scale, index and the flags enabled, reverse, looping, mergedLabels and
   * useUnitLabels. The icon, bump mapping, legend-shown flag, z-index and cached collector are
   * ignored, and hashCode uses the same fields.
   */
  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null) {
      return false;
    }
    if (getClass() != o.getClass()) {
      return false;
    }
    LayerSettings other = (LayerSettings) o;
    if (geoObjects == null) {
      if (other.geoObjects != null) {
        return false;
      }
    } else if (!geoObjects.equals(other.geoObjects)) {
      return false;
    }
    if (reverse != other.reverse) {
      return false;
    }
    if (useUnitLabels != other.useUnitLabels) {
      return false;
    }
    if (layerSource == null) {
      if (other.layerSource != null) {
        return false;
      }
    } else if (!layerSource.equals(other.layerSource)) {
      return false;
    }
    if (labelsByUnit == null) {
      if (other.labelsByUnit != null) {
        return false;
      }
    } else if (!labelsByUnit.equals(other.labelsByUnit)) {
      return false;
    }
    if (labelsByLanguage == null) {
      if (other.labelsByLanguage != null) {
        return false;
      }
    } else if (!labelsByLanguage.equals(other.labelsByLanguage)) {
      return false;
    }
    if (index != other.index) {
      return false;
    }
    if (enabled != other.enabled) {
      return false;
    }
    if (config == null) {
      if (other.config != null) {
        return false;
      }
    } else if (!config.equals(other.config)) {
      return false;
    }
    if (mergedLabels != other.mergedLabels) {
      return false;
    }
    if (looping != other.looping) {
      return false;
    }
    if (timeConfig == null) {
      if (other.timeConfig != null) {
        return false;
      }
    } else if (!timeConfig.equals(other.timeConfig)) {
      return false;
    }
    // Comparing raw bits makes NaN equal NaN and tells 0.0 apart from -0.0, matching hashCode.
    if (Float.floatToIntBits(scale) != Float.floatToIntBits(other.scale)) {
      return false;
    }
    if (location == null) {
      if (other.location != null) {
        return false;
      }
    } else if (!location.equals(other.location)) {
      return false;
    }
    if (legend == null) {
      if (other.legend != null) {
        return false;
      }
    } else if (!legend.equals(other.legend)) {
      return false;
    }
    if (style == null) {
      if (other.style != null) {
        return false;
      }
    } else if (!style.equals(other.style)) {
      return false;
    }
    if (key == null) {
      if (other.key != null) {
        return false;
      }
    } else if (!key.equals(other.key)) {
      return false;
    }
    return true;
  }

  /**
   * True only when a source is set and its data provider is enabled and resolves a future layer
   * ID.
   */
  public boolean isAvailable() {
    return layerSource != null ? layerSource.hasData() : false;
  }

  public LayerStyle getStyle() {
    return style;
  }

  public LatLng getLocation() {
    return location;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((geoObjects == null) ? 0 : geoObjects.hashCode());
    result = prime * result + (reverse ? 1231 : 1237);
    result = prime * result + (useUnitLabels ? 1231 : 1237);
    result = prime * result + ((layerSource == null) ? 0 : layerSource.hashCode());
    result = prime * result + ((labelsByUnit == null) ? 0 : labelsByUnit.hashCode());
    result = prime * result + ((labelsByLanguage == null) ? 0 : labelsByLanguage.hashCode());
    result = prime * result + index;
    result = prime * result + (enabled ? 1231 : 1237);
    result = prime * result + ((config == null) ? 0 : config.hashCode());
    result = prime * result + (mergedLabels ? 1231 : 1237);
    result = prime * result + (looping ? 1231 : 1237);
    result = prime * result + ((timeConfig == null) ? 0 : timeConfig.hashCode());
    result = prime * result + Float.floatToIntBits(scale);
    result = prime * result + ((location == null) ? 0 : location.hashCode());
    result = prime * result + ((legend == null) ? 0 : legend.hashCode());
    result = prime * result + ((style == null) ? 0 : style.hashCode());
    result = prime * result + ((key == null) ? 0 : key.hashCode());
    return result;
  }

  public SweepArmSpeed getLegend() {
    return legend;
  }

  public int getZIndex() {
    return zIndex;
  }

  public SweepArmLength getTimeConfig() {
    return timeConfig;
  }

  public float getScale() {
    return scale;
  }

  /**
   * A layer is complete once location, time config and legend are set and scale has moved off its
   * -1 default.
   */
  public boolean isComplete() {
    return (location != null && timeConfig != null && legend != null && scale != -1);
  }

  public Set<GeoObject> getGeoObjects() {
    return geoObjects;
  }

  public boolean hasGeoObjects() {
    return geoObjects != null && !geoObjects.isEmpty();
  }

  public boolean isAnimated() {
    return false;
  }

  public CompositeLayer createTileOverlay() {
    throw new UnsupportedOperationException();
  }

  /**
   * Builds the collector through createDataCollector, so a subclass can supply its own, then
   * returns the cached instance on later calls.
   */
  public LayerDataCollector getDataCollector() {
    if (dataCollector == null) {
      dataCollector = createDataCollector();
    }
    return dataCollector;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public ITilesDataProvider getDataProvider() {
    return layerSource != null ? layerSource.getDataProvider() : null;
  }

  public String getPastId() {
    return layerSource != null ? layerSource.getPastId() : null;
  }

  public String getFutureId() {
    return layerSource != null ? layerSource.getFutureId() : null;
  }

  public String getId() {
    return layerSource != null ? layerSource.getId() : null;
  }

  LayerDataCollector createDataCollector() {
    return new LayerDataCollector(this);
  }

  /**
   * StaticLayerSettings returns true here, which switches which of LayerDataCollector's
   * collectPast and collectFuture returns IDs.
   */
  public boolean isStatic() {
    return false;
  }

  /**
   * Shows the localized label; no Context is needed because getLanguageLabel never reads it.
   */
  @Override
  public String toString() {
    return getLanguageLabel(null);
  }
}
