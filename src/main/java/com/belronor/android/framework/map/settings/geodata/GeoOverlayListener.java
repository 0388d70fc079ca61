package com.belronor.android.framework.map.settings.geodata;

/**
 * Told when an overlay is turned on or off, or another of its categories is chosen.
 */
public interface GeoOverlayListener {
    void onGeoDataOverlaySettingsChanged(GeoObject overlay, GeoOverlayCategory category, boolean enabled);
}
