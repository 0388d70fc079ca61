/*
 * Holds one configured group's localized titles and its overlays, keyed by id in insertion order.
 */
package com.belronor.android.framework.map.settings.geodata;

import com.belronor.android.framework.map.settings.feature.FeatureProvider;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One OverlayGroup of the configuration: a title and its overlays.
 */
public class GeoOverlaySubGroup {
    /**
     * Keyed by locale; repeating a locale overwrites its title.
     */
    private final Map<String, String> titles = new LinkedHashMap<String, String>();
    /**
     * Keyed by GeoObject.getId; a later overlay with the same id replaces the earlier one but
     * keeps its position.
     */
    private final GeoOverlayCollection overlays = new GeoOverlayCollection();

    public GeoOverlaySubGroup(FeatureProvider features) {
    }

    public void setTitle(String locale, String title) {
        titles.put(locale, title);
    }

    public void addOverlay(GeoObject overlay) {
        overlays.add(overlay);
    }

    public GeoOverlayCollection getOverlays() {
        // Returned live, so lookups through GeoOverlayGroup.findOverlay see overlays added later.
        return overlays;
    }
}
