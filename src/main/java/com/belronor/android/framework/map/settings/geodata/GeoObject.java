package com.belronor.android.framework.map.settings.geodata;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.settings.Interval;
import com.belronor.android.framework.utils.Defaults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One overlay of the configuration (OverlayDefinitions/Overlay). A group overlay has categories to
 * choose from; the others are simply on or off.
 */
public class GeoObject {
    private final Map<String, String> names = new LinkedHashMap<String, String>();
    private final Map<String, String> parameters = new HashMap<String, String>();
    private OverlayDefinition overlayDefinition;
    private GeoDataType geoDataType;
    private Interval pollingInterval;
    private boolean decluttering;
    private boolean turnOnByDefault;
    private int logo = -1;
    private List<GeoOverlayCategory> categories;
    private GeoOverlayFilter filter;

    /**
     * The name in the device's language, else in the default locale's, else the first one given.
     */
    static String localized(Map<String, String> names) {
        String name = names.get(Locale.getDefault().getLanguage());
        if (name == null) {
            name = names.get(Defaults.LOCALE.getLanguage());
        }
        Iterator<String> it = names.values().iterator();
        while (name == null && it.hasNext()) {
            name = it.next();
        }
        return name;
    }

    /**
     * The id of the overlay definition, or null without one.
     */
    public String getId() {
        return overlayDefinition != null ? overlayDefinition.getId() : null;
    }

    public String getName() {
        return localized(names);
    }

    public void setName(String locale, String name) {
        names.put(locale, name);
    }

    public OverlayDefinition getLayer() {
        return overlayDefinition;
    }

    public OverlayDefinition getProviderData() {
        return overlayDefinition;
    }

    public String getProviderLayerId() {
        return overlayDefinition.getProviderLayerId();
    }

    /**
     * The definition's parameters are copied, so a location set here stays with this overlay.
     */
    public void setOverlayDefinition(OverlayDefinition overlayDefinition) {
        this.overlayDefinition = overlayDefinition;
        if (overlayDefinition != null && overlayDefinition.getParameters() != null) {
            parameters.putAll(overlayDefinition.getParameters());
        }
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    /**
     * Extra parameters, such as the traffic area; null adds none.
     */
    public void setSettings(Map<String, String> settings) {
        if (settings != null) {
            parameters.putAll(settings);
        }
    }

    public GeoDataType getGeoDataType() {
        return geoDataType;
    }

    public void setGeoDataType(GeoDataType geoDataType) {
        this.geoDataType = geoDataType;
    }

    public Interval getPollingInterval() {
        return pollingInterval;
    }

    public void setPollingInterval(Interval pollingInterval) {
        this.pollingInterval = pollingInterval;
    }

    public void setDecluttering(boolean decluttering) {
        this.decluttering = decluttering;
    }

    public boolean isDisplayedByDefault() {
        return turnOnByDefault;
    }

    public void setTurnOnByDefault(boolean turnOnByDefault) {
        this.turnOnByDefault = turnOnByDefault;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }

    public boolean isGroup() {
        return categories != null;
    }

    public List<GeoOverlayCategory> getCategories() {
        return categories;
    }

    public void clearCategories() {
        categories = null;
    }

    /**
     * A group starts with the OFF choice.
     */
    public void initCategories() {
        categories = new ArrayList<GeoOverlayCategory>();
        categories.add(GeoOverlayCategory.OFF);
    }

    public void addCategory(GeoOverlayCategory category) {
        categories.add(category);
    }

    /**
     * The first category turned on by default, or null.
     */
    public GeoOverlayCategory getDefaultCategory() {
        if (categories != null) {
            for (GeoOverlayCategory category : categories) {
                if (category.isTurnOnByDefault()) {
                    return category;
                }
            }
        }
        return null;
    }

    public void setFilter(GeoOverlayFilter filter) {
        this.filter = filter;
    }

    @Override
    public String toString() {
        return getName() != null ? getName() : getId();
    }
}
