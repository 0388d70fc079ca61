package com.belronor.android.framework.map.settings.geodata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Overlays by id, in the order they were added.
 */
public class GeoOverlayCollection extends LinkedHashMap<String, GeoObject> {

    public void add(GeoObject overlay) {
        put(overlay.getId(), overlay);
    }

    public List<GeoObject> getOverlays() {
        return new ArrayList<GeoObject>(values());
    }
}
