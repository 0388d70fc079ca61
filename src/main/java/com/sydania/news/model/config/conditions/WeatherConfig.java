/*
 * Weather screen settings filled from config JSON, plus colors and flags derived from them.
 * applyColors must run once after parsing: it resolves each block's colors, loads the temperature
 * unit from preferences, picks the alert colors and initialises the alert lookup tables that fit
 * the provider. The lookup methods then scan weatherBlocks by name, and getWeatherProvider decides
 * from the first block alone.
 */
package com.sydania.news.model.config.conditions;

import android.graphics.Color;

import com.sydania.news.R;
import com.sydania.news.App;
import com.sydania.news.core.weather.WeatherAlertLookup;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.util.ColorUtils;
import com.sydania.news.util.Prefs;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class WeatherConfig {

  @SerializedName("weatherBlocks") public List<WeatherBlock> weatherBlocks;

  @SerializedName("showAds") public boolean showAds;
  @SerializedName("showSevereWeatherOnHomePage") public boolean showSevereWeatherOnHomePage;
  @SerializedName("showRadarInNavigationMenu") public boolean showRadarInNavigationMenu;

  @SerializedName("adTargets") public List<Advertising.AdTarget> adTargets;

  @SerializedName("warningAlertBackgroundColor") private String warningAlertBackgroundColor;
  @SerializedName("watchAlertBackgroundColor") private String watchAlertBackgroundColor;
  @SerializedName("advisoryAlertBackgroundColor") private String advisoryAlertBackgroundColor;
  @SerializedName("mDefaultDegree") private String defaultDegree;

  // Derived properties
  public Integer warningAlertColor;
  public Integer watchAlertColor;
  public Integer advisoryAlertColor;

  /**
   * weatherBlocks must be non-null here. The JSON value of defaultDegree is always replaced by the
   * saved preference, which defaults to fahrenheit. Any unparsable color string makes
   * Color.parseColor throw.
   */
  public void applyColors() {
    for (int i = 0, count = weatherBlocks.size(); i < count; i++) {
      weatherBlocks.get(i).applyColors();
    }

    // Default degree
    defaultDegree = Prefs.getString("degree", "fahrenheit");

    // Severe Weather Alert colors
    Integer primaryColor = App.getAppContext().getResources().getColor(R.color.frn_color_primary);
    // Each alert color is parsed after ensureHashPrefix, so a value given without a leading hash
    // is accepted. A null value falls back to primaryColor.
    warningAlertColor = warningAlertBackgroundColor != null ? Color.parseColor(ColorUtils.ensureHashPrefix(warningAlertBackgroundColor)) : primaryColor;
    watchAlertColor = watchAlertBackgroundColor != null ? Color.parseColor(ColorUtils.ensureHashPrefix(watchAlertBackgroundColor)) : primaryColor;
    advisoryAlertColor = advisoryAlertBackgroundColor != null ? Color.parseColor(ColorUtils.ensureHashPrefix(advisoryAlertBackgroundColor)) : primaryColor;

    // Both providers load icon sets. Only the wdt path also loads weather codes, alert types and
    // alert levels, and keywords are loaded in every case.
    if (getWeatherProvider().equals("wsi")) {
      // WSI
      WeatherAlertLookup.initIconSets();
    } else {
      // WDT
      WeatherAlertLookup.initIconSets();
      WeatherAlertLookup.initWeatherCodes();
      WeatherAlertLookup.initAlertTypes();
      WeatherAlertLookup.initAlertLevels();
    }
    WeatherAlertLookup.initAlertKeywords();
  }

  /****************************************** Derived Properties **********************************/

  /**
   * Return first ad target if it exists or null.
   */
  public Advertising.AdTarget getFirstAdTarget() {
    return adTargets != null && adTargets.size() > 0 ? adTargets.get(0) : null;
  }

  /**
   * The name match here is exact and case-sensitive, unlike the radar check in
   * WeatherBlock.applyColors. Returns null when no block matches.
   */
  public WeatherConfig.WeatherBlock getDailyForecastBlock() {
    for (WeatherBlock wb : weatherBlocks) {
      if (wb.name.equals("daily-forecasts")) {
        return wb;
      }
    }
    return null;
  }

  public WeatherConfig.WeatherBlock getRadarBlock() {
    for (WeatherBlock wb : weatherBlocks) {
      if (wb.name.equals("radar")) {
        return wb;
      }
    }
    return null;
  }

  /**
   * Only the first block's currentConditionsProvider counts, compared ignoring case. A null or
   * empty block list, or any other value, yields wsi.
   */
  public String getWeatherProvider() {
    if (weatherBlocks != null && weatherBlocks.size() > 0 && StringUtils.equalsIgnoreCase(weatherBlocks.get(0).currentConditionsProvider, "wdt")) {
      return "wdt";
    }
    // Default to WSI
    return "wsi";
  }

  /**
   * Only the exact lowercase string counts as Fahrenheit, so celsius or Fahrenheit both give
   * false. defaultDegree holds the preference value only after applyColors has run.
   */
  public boolean isFahrenheit() {
    return defaultDegree.equals("fahrenheit");
  }

  /**
   * A configured block of the weather screen, such as daily forecasts or radar.
   */
  public static class WeatherBlock {
    @SerializedName("name") public String name; // e.g. daily-forecasts or radar
    @SerializedName("currentConditionsProvider") public String currentConditionsProvider; // wsi or wdt
    @SerializedName("forecastCount") public int forecastCount;
    @SerializedName("conditionsToDisplay") public List<String> conditionsToDisplay;
    @SerializedName("backgroundColor") private String backgroundColorName;
    @SerializedName("foregroundColor") private String foregroundColorName;
    // Map Config
    @SerializedName("mapConfig") public MapConfig mapConfig;

    // Colors, derived by applyColors; transient, as the JSON names belong to the fields above
    public transient Integer foregroundColor;
    public transient Integer backgroundColor;

    /**
     * A radar block, matched ignoring case, always gets map type 2 with terrain display,
     * overriding the JSON, so its mapConfig must be present. Foreground falls back to white and
     * background to the primary color.
     */
    public void applyColors() {
      if (name.equalsIgnoreCase("radar")) {
        mapConfig.type = 2;
        mapConfig.mapType = "Terrain";
      }
      foregroundColor = foregroundColorName != null ? Color.parseColor(ColorUtils.ensureHashPrefix(foregroundColorName)) : Color.WHITE;
      backgroundColor = backgroundColorName != null ? Color.parseColor(ColorUtils.ensureHashPrefix(backgroundColorName)) :
          App.getAppContext().getResources().getColor(R.color.frn_color_primary);
    }
  }
}
