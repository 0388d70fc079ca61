/*
 * Contract for the configured overlays and the user's on/off and category choices. Listeners
 * registered here implement GeoOverlayListener, whose callback takes the same overlay, category
 * and enabled values that setOverlayEnabled receives.
 */
package com.belronor.android.framework.map.settings.geodata;

import com.belronor.android.framework.map.overlay.dataprovider.DataKind;
import com.belronor.android.framework.map.settings.MapSetting;

import java.util.Set;

/**
 * The overlays of the configuration, and which of them the user turned on.
 */
public interface GeoOverlaySettings extends MapSetting {
    boolean isInitialized();

    PolygonOverlayStyle getStyle(GeoObjectType type);

    Set<String> getProviderLayers(DataKind providerId);

    boolean isExtendedCalloutEnabled();

    GeoOverlayGroup getCurrentGroup();

    GeoOverlayCollection getAllOverlays();

    /**
     * Sets the on/off state and the chosen category in one call, so a listener sees both together.
     */
    void setOverlayEnabled(GeoObject overlay, boolean display, GeoOverlayCategory category);

    void addListener(GeoOverlayListener listener);

    void removeListener(GeoOverlayListener listener);

    GeoObject getOverlay(String overlayId);

    boolean isEnabled(String overlayId);

    boolean isAvailable(GeoObject overlay);

    GeoOverlayCategory getSelectedCategory(GeoObject overlay);
}
