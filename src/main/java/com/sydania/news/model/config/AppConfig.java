/*
 * Holds the parsed app configuration and derives runtime state from it. After Gson fills the
 * annotated fields, initialize() must run once. It forces traffic on, marks the first conditions
 * location as default, appends locations saved in preferences and restores the stored selection.
 * It also resolves brand, weather and section colours, expands the comma-separated regionalization
 * strings into Region objects and copies contact fields into a lookup map. Location selection is
 * shared state: restoreSelectedLocation(), selectLocation() and addCurrentLocation() set
 * isAutoSelected flags on the list, and getSelectedLocation() and getSelectedLatLng() read them,
 * falling back to defaultLocation.
 */
package com.sydania.news.model.config;

import android.location.Location;
import android.util.Pair;

import com.sydania.news.App;
import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.location.GooglePlayLocationManager;
import com.sydania.news.model.config.conditions.ConditionsLocation;
import com.sydania.news.model.config.conditions.ProviderKeys;
import com.sydania.news.model.config.conditions.TrafficMapConfig;
import com.sydania.news.model.config.conditions.WeatherConfig;
import com.sydania.news.util.Prefs;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.sydania.news.R;

import org.apache.commons.lang3.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppConfig {

    /**
     * Must run once after parsing and before the location getters, since defaultLocation is only
     * assigned here; a second call would append the saved locations to the list again.
     */
    public void initialize() {
        if (trafficMap != null) {
            // traffic is always enabled
            trafficMap.settings.enabled = 1;
        }

        if (currentConditionsLocations != null && currentConditionsLocations.size() > 0) {
            // remember default (first) location
            defaultLocation = currentConditionsLocations.get(0);
            // Assigning from the list replaces any defaultLocation read from JSON, so the default
            // is the same object as the list's first entry and flag changes on one show up on the
            // other.
            defaultLocation.isDefaultLocation = true;

            // Saved user locations go after the configured ones, so the configured first entry
            // stays at index 0.
            List<ConditionsLocation> savedLocations = loadSavedLocations();
            currentConditionsLocations.addAll(savedLocations);

            // Restoring after the append lets a saved user location be the one reselected by name.
            restoreSelectedLocation();
        }

        if (brandCustomization != null) {
            brandCustomization.applyColors();
        }

        if (advertising != null) {
            advertising.clampInterstitialFrequency();
        }

        if (weather != null) {
            weather.applyColors();
        }

        if (regionalization != null) {
            // Entries pair up by comma position: regions "North, South", amsAppIds "n1,s1" and
            // imageUrls "u1" give North with n1 and logo u1, and South with s1 and no logo. Each
            // region needs an app id at the same position; logo URLs may be fewer or absent.
            String[] regionNames = regionalization.regions.split(",");
            String[] amsAppIdsNames = regionalization.amsAppIds.split(",");
            String[] imageUrls = {};
            if (regionalization.imageUrls != null) {
                imageUrls = regionalization.imageUrls.split(",");
            }
            List<Region> regions = new ArrayList<Region>(regionNames.length);
            for (int i = 0, numRegions = regionNames.length; i < numRegions; i++) {
                Region region = new Region();
                // Names, ids and logo URLs are trimmed, so spaces after the commas are dropped.
                region.name = regionNames[i].trim();
                region.amsAppId = amsAppIdsNames[i].trim();
                if (imageUrls.length > i) {
                    region.logoUrl = imageUrls[i].trim();
                }
                regions.add(region);
            }

            // Replaces any regions list that was read directly from JSON.
            this.regions = regions;
        }

        if (sections.size() > 0) {
            for (Section section : sections) {
                section.resolveColors();

                // The homepage always goes in the pager, whatever the config says.
                if (section.isHomepage()) {
                    section.includeInPager = true;
                }

                // These flags are only ever set to true here, from the kind of each top-level
                // section, and nothing here resets them.
                if (section.isClosings()) {
                    severeWeatherSeen = true;
                }

                if (section.isWeather()) {
                    recommendationsSeen = true;
                }

                List<Section> subsections = section.subsections;
                final boolean hasSubsections = subsections != null && subsections.size() > 0;
                if (hasSubsections) {
                    // initialize colors for subsections
                    for (Section subsection : subsections) {
                        subsection.resolveColors();
                        // A subsection without its own value inherits the parent's. Because this
                        // runs before its leaves are handled, a leaf with nothing set ends up with
                        // the top section's value through the subsection, so a section colour can
                        // pass down two levels.
                        if (subsection.backgroundColorValue == null) {
                            subsection.backgroundColorValue = section.backgroundColorValue;
                        }

                        if (subsection.highlightColorValue == null) {
                            subsection.highlightColorValue = section.highlightColorValue;
                        }

                        if (subsection.timestampColorValue == null) {
                            subsection.timestampColorValue = section.timestampColorValue;
                        }

                        // showAds is compared with null, so null means unset and is inherited,
                        // while an explicit value on the child is kept.
                        if (subsection.showAds == null) {
                            subsection.showAds = section.showAds;
                        }

                        final List<Section> leafSections = subsection.subsections;
                        boolean hasLeafSections = leafSections != null && leafSections.size() > 0;
                        if (hasLeafSections) {

                            for (Section leaf : leafSections) {
                                leaf.resolveColors();

                                if (leaf.backgroundColorValue == null) {
                                    leaf.backgroundColorValue = subsection.backgroundColorValue;
                                }

                                if (leaf.highlightColorValue == null) {
                                    leaf.highlightColorValue = subsection.highlightColorValue;
                                }

                                if (leaf.timestampColorValue == null) {
                                    leaf.timestampColorValue = subsection.timestampColorValue;
                                }

                                if (leaf.showAds == null) {
                                    leaf.showAds = subsection.showAds;
                                }
                            }
                        }
                    }

                    // mark section if any subsection uses a layout other than a vertical list
                    for (Section subsection : subsections) {
                        // layoutType must be non-null on every subsection checked, since equals is
                        // called on it; the loop stops at the first subsection with a different
                        // layout.
                        if (!subsection.layoutType.equals("itemVerticalList")) {
                            section.hasDifferentLayoutTypes = true;
                            break;
                        }
                    }
                }
            }
        }

        // Only non-null contact fields are stored, under the same names as the ContactInfo fields,
        // so getContactInfo() returns null for any key that was missing.
        if (connect != null) {
            if (connect.newsTipEmail != null) {
                contactInfo.put("newsTipEmail", connect.newsTipEmail);
            }

            if (connect.sharePhotoEmail != null) {
                contactInfo.put("sharePhotoEmail", connect.sharePhotoEmail);
            }

            if (connect.bugReportEmail != null) {
                contactInfo.put("bugReportEmail", connect.bugReportEmail);
            }

            if (connect.callUsPhone != null) {
                contactInfo.put("callUsPhone", connect.callUsPhone);
            }

            if (connect.aboutUsUrl != null) {
                contactInfo.put("aboutUsUrl", connect.aboutUsUrl);
            }

            if (connect.privacyPolicyUrl != null) {
                contactInfo.put("privacyPolicyUrl", connect.privacyPolicyUrl);
            }

            if (connect.tosUrl != null) {
                contactInfo.put("tosUrl", connect.tosUrl);
            }
        }

    }

    /**
     * Puts a manual "my location" entry at index 0. An existing manual first entry is removed
     * first, so repeated calls keep just one such entry; the selection is then restored by saved
     * name, which can pick the new entry if its localized name was saved.
     */
    public void addCurrentLocation() {
        if (currentConditionsLocations != null) {
            if (currentConditionsLocations.size() > 0) {
                final ConditionsLocation firstLocation = currentConditionsLocations.get(0);
                if (firstLocation.isManual) {
                    currentConditionsLocations.remove(firstLocation);
                }
            }

            String myLocation = App.getAppContext().getString(R.string.frn_my_location);
            ConditionsLocation location = new ConditionsLocation(myLocation);
            location.isManual = true;

            currentConditionsLocations.add(0, location);
            restoreSelectedLocation();
        }
    }

    /**
     * Flags the location whose name equals the saved one; if the saved name matches none, all
     * flags end false and getSelectedLocation() falls back to defaultLocation. Without a saved
     * name, defaultLocation is flagged, which needs initialize() to have set it.
     */
    private void restoreSelectedLocation() {
        if (Prefs.hasKey("selected_location")) {
            // set last selected location, asume first location if none is saved
            final String selectedLocation = Prefs.getString("selected_location", "");
            for (ConditionsLocation location : currentConditionsLocations) {
                location.isAutoSelected = location.name.equals(selectedLocation);
            }
        } else {
            defaultLocation.isAutoSelected = true;
        }
    }

    /**
     * Appends only when the list already has entries; with a null or empty list the location is
     * dropped.
     */
    public void addConditionsLocation(ConditionsLocation location) {
        if (currentConditionsLocations != null && currentConditionsLocations.size() > 0) {
            currentConditionsLocations.add(location);
        }
    }

    public static List<ConditionsLocation> loadSavedLocations() {
        // TypeToken keeps the generic element type that erasure would lose, so Gson builds
        // ConditionsLocation objects rather than plain maps.
        Type listType = new TypeToken<List<ConditionsLocation>>(){}.getType();

        List<ConditionsLocation> savedLocations;
        // Without the preference key an empty list is returned, so initialize() can addAll without
        // a null check.
        if (Prefs.hasKey("user_saved_locations")) {
            String savedLocationsString = Prefs.getString("user_saved_locations", "");
            savedLocations = new Gson().fromJson(savedLocationsString, listType);
        } else {
            savedLocations = new ArrayList<ConditionsLocation>();
        }

        return savedLocations;
    }

    public boolean hasTrafficMap() {
        return trafficMap != null;
    }

    public boolean hasSearch() {
        return search != null;
    }

    public boolean hasWeather() {
        // weather is enabled if it's not null and has at least one weather block, a location and a current conditions provider
        boolean hasWeather = weather != null;
        if (hasWeather) {
            hasWeather = weather.weatherBlocks != null && weather.weatherBlocks.size() > 0;

            if (hasWeather) {
                hasWeather = currentConditionsLocations != null && currentConditionsLocations.size() > 0;
            }

            if (hasWeather) {
                hasWeather = currentConditionsProviders != null && currentConditionsProviders.size() > 0;
            }
        }

        return hasWeather;
    }

    /**
     * hasWeather() runs first, so weather is known to be non-null before
     * hasSevereWeatherAlertType() reads its blocks.
     */
    public boolean hasSevereWeatherAlert() {
        return hasWeather() && weather.showSevereWeatherOnHomePage && hasSevereWeatherAlertType();
    }

    private boolean hasSevereWeatherAlertType() {
        if (weather.weatherBlocks == null) {
            return false;
        }

        for (WeatherConfig.WeatherBlock block : weather.weatherBlocks) {
            if ("severe-weather-alert".equals(block.name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * getDefaultProvider() is non-null only when some provider's name matches the configured
     * default.
     */
    public boolean hasRecommendations() {
        return recommendation != null
                && recommendation.getDefaultProvider() != null
                && recommendation.getEnabled();
    }

    public boolean hasTracking() {
        return tracking != null;
    }

    public boolean usesUrbanAirship() {
        // urban airship is used when it is the default push provider
        return pushBehavior != null && pushBehavior.defaultProvider.equalsIgnoreCase("urbanAirship");
    }

    /**
     * True only when a radar block exists and the config asks to show radar in the navigation
     * menu.
     */
    public boolean hasWeatherConfigured() {
        return weather != null && weather.getRadarBlock() != null && weather.showRadarInNavigationMenu;
    }

    /**
     * Returns the background colour value of the first section for which isClosings() is true, or
     * null when there is none.
     */
    public Integer getPrimarySectionId() {
        if (sections != null && sections.size() > 0) {
            for (Section section : sections) {
                if (section.isClosings()) {
                    return section.backgroundColorValue;
                }
            }
        }

        return null;
    }

    public Section getPrimarySection() {
        if (sections != null && sections.size() > 0) {
            for (Section section : sections) {
                if (section.isClosings()) {
                    return section;
                }
            }
        }

        return null;
    }

    public String getContactInfo(String key) {
        return contactInfo.get(key);
    }

    /**
     * Returns the first provider whose name matches ignoring case; StringUtils treats two nulls as
     * equal, so a null name matches a provider with no name.
     */
    public ProviderKeys findConditionsProvider(String providerName) {
        if (currentConditionsProviders == null || currentConditionsProviders.size() == 0) {
            return null;
        }
        for (int i = 0, size = currentConditionsProviders.size(); i < size; i++) {
            ProviderKeys provider = currentConditionsProviders.get(i);
            if (StringUtils.equalsIgnoreCase(provider.name, providerName)) {
                return provider;
            }
        }

        return null;
    }

    public ConditionsLocation getDefaultLocation() {
        return defaultLocation;
    }

    /**
     * Returns the first flagged location, or defaultLocation when none is flagged; null only when
     * the list itself is null.
     */
    public ConditionsLocation getSelectedLocation() {
        if (currentConditionsLocations != null) {
            ConditionsLocation selectedLocation = null;
            for (int i = 0, size = currentConditionsLocations.size(); i < size; i++) {
                ConditionsLocation location = currentConditionsLocations.get(i);
                if (location.isAutoSelected) {
                    selectedLocation = location;
                    break;
                }
            }

            if (selectedLocation == null) {
                selectedLocation = defaultLocation;
            }

            return selectedLocation;
        }

        return null;
    }

    /**
     * For a manual entry the centre point is replaced by the device's last known fix, or by the
     * default location's centre when there is no fix; other entries use their own centre point.
     */
    public LatLng getSelectedLatLng() {
        ConditionsLocation location = getSelectedLocation();

        LatLng position = location.centerPoint;

        if (location.isManual) {
            Location currentLocation = GooglePlayLocationManager.getInstance().getLastLocation();
            if (currentLocation != null) {
                position = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            } else {
                position = defaultLocation.centerPoint;
            }
        }

        return position;
    }

    /**
     * Persists the name, which restoreSelectedLocation() matches on the next start, then flags
     * entries equal to the given one and clears the flag on all others.
     */
    public void selectLocation(ConditionsLocation conditionsLocation) {
        Prefs.putString("selected_location", conditionsLocation.name);

        for (ConditionsLocation location : currentConditionsLocations) {
            location.isAutoSelected = location.equals(conditionsLocation);
        }
    }

    /**
     * The loop does not break, so when several providers are named wsi the last one's serviceId
     * wins; an empty string is returned when none is.
     */
    public String getWsiId() {
        String wsiProviderId = "";
        if (currentConditionsProviders != null) {
            for (ProviderKeys provider : currentConditionsProviders) {
                if (StringUtils.equalsIgnoreCase(provider.name, "wsi")) {
                    wsiProviderId = provider.serviceId;
                }
            }
        }
        return wsiProviderId;
    }

    /**
     * Same last-match rule as getWsiId(); the pair holds appId then appKey, and both are empty
     * strings when no wdt provider exists.
     */
    public Pair<String,String> getWdtLabels() {
        Pair<String,String> wdtCredentials = new Pair<String, String>("", "");
        if (currentConditionsProviders != null) {
            for (ProviderKeys provider : currentConditionsProviders) {
                if (StringUtils.equalsIgnoreCase(provider.name, "wdt")) {
                    wdtCredentials = new Pair<String, String>(provider.appId, provider.appKey);
                }
            }
        }

        return wdtCredentials;
    }

    /**
     * Re-derives what initialize() takes from resources and preferences (brand and weather colours,
     * the degree unit, the weather lookups), for example after the locale changed. Unlike
     * initialize() it appends no saved locations, so it may run any number of times.
     */
    public void refresh() {
        if (brandCustomization != null) {
            brandCustomization.applyColors();
        }

        if (weather != null) {
            weather.applyColors();
        }
    }

    /**
     * The value is in milliseconds: 10 × 60 × 1000 = 600,000.
     */
    public long getRefreshInterval() {
        // default is 10 minutes
        return 10 * 60 * 1000;
    }

    // -- fields that map to config content
    @SerializedName("customer")
    public Customer customer;

    @SerializedName("pushBehavior")
    public PushBehavior pushBehavior;

    @SerializedName("tracking")
    public Tracking tracking;

    @SerializedName("advertising")
    public Advertising advertising;

    @SerializedName("search")
    public Search search;

    @SerializedName("recommendation")
    public Recommendation recommendation;

	@SerializedName("brandCustomization")
	public BrandCustomization brandCustomization;

    @SerializedName("weather")
    public WeatherConfig weather;

    @SerializedName("trafficMap")
    public TrafficMapConfig trafficMap;

    @SerializedName("currentConditionsProviders")
    public List<ProviderKeys> currentConditionsProviders;

    @SerializedName("currentConditionsLocations")
    public List<ConditionsLocation> currentConditionsLocations;

    @SerializedName("regions")
    public List<Region> regions;

    @SerializedName("regionalization")
    public Regionalization regionalization;

    @SerializedName("navigationBar")
    public List<NavigationItem> navigationBar;

    /**
     * Overwritten by initialize() with the first conditions location.
     */
    @SerializedName("defaultLocation")
    private ConditionsLocation defaultLocation;

    /**
     * Read by initialize() into contactInfo; no getter exposes it directly.
     */
    @SerializedName("connect")
    private ContactInfo connect;

    /**
     * Not annotated and filled only by initialize(); its keys are the ContactInfo field names.
     */
    private Map<String,String> contactInfo = new HashMap<String, String>();

    // internal flags
    public boolean severeWeatherSeen = false;
    public boolean recommendationsSeen = false;
    public boolean abrStreamingEnabled = false;

    // content
    @SerializedName("sections")
    public List<Section> sections = new ArrayList<Section>();

    /**
     * Package-private; Gson calls it when parsing, so field initializers such as the empty
     * sections list stay in place when a key is absent from the JSON.
     */
    AppConfig() {}
}
