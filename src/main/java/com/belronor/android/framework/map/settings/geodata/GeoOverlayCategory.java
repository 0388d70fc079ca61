/*
 * One choice of a group overlay, with localized names and the overlay definition that supplies its
 * provider layer. The shared OFF instance has a fixed id and no definition, so getId still answers
 * for it.
 */
package com.belronor.android.framework.map.settings.geodata;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One choice of a group overlay, such as a kind of lightning. OFF is the choice that shows none.
 */
public class GeoOverlayCategory {
    /**
     * GeoObject.initCategories puts this same instance first in every group, so it can be compared
     * by identity.
     */
    public static final GeoOverlayCategory OFF = new GeoOverlayCategory("OFF");

    /**
     * Set only for OFF; categories from the public constructor have null here, so their id comes
     * from the definition.
     */
    private final String offId;
    private final Map<String, String> names = new LinkedHashMap<String, String>();
    private OverlayDefinition overlayDefinition;
    private boolean turnOnByDefault;

    public GeoOverlayCategory() {
        this(null);
    }

    /**
     * Private, so only OFF gets a fixed id.
     */
    private GeoOverlayCategory(String offId) {
        this.offId = offId;
    }

    /**
     * The id of the overlay definition, or null without one.
     */
    public String getId() {
        // A fixed id wins over any definition, so OFF answers "OFF" even if a definition were set.
        return offId != null ? offId : overlayDefinition != null ? overlayDefinition.getId() : null;
    }

    public String getName() {
        // Falls back from the device language to the default locale, then to the first name added;
        // OFF has no names, so its toString shows its id.
        return GeoObject.localized(names);
    }

    public void setName(String locale, String name) {
        names.put(locale, name);
    }

    public OverlayDefinition getProviderData() {
        return overlayDefinition;
    }

    public String getProviderLayerId() {
        // Requires a definition to be set first, since it is dereferenced without a check.
        return overlayDefinition.getProviderLayerId();
    }

    public void setOverlayDefinition(OverlayDefinition overlayDefinition) {
        this.overlayDefinition = overlayDefinition;
    }

    public boolean isTurnOnByDefault() {
        return turnOnByDefault;
    }

    public void setTurnOnByDefault(boolean turnOnByDefault) {
        this.turnOnByDefault = turnOnByDefault;
    }

    @Override
    public String toString() {
        return getName() != null ? getName() : getId();
    }
}
