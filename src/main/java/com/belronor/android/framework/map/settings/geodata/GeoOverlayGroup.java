package com.belronor.android.framework.map.settings.geodata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The overlay groups shown for one kind of map.
 */
public class GeoOverlayGroup implements Iterable<GeoOverlaySubGroup> {
    private final List<GeoOverlaySubGroup> subGroups = new ArrayList<GeoOverlaySubGroup>();

    public void add(GeoOverlaySubGroup subGroup) {
        subGroups.add(subGroup);
    }

    /**
     * The overlay of that id in any subgroup, or null.
     */
    public GeoObject findOverlay(String overlayId) {
        for (GeoOverlaySubGroup subGroup : subGroups) {
            GeoObject overlay = subGroup.getOverlays().get(overlayId);
            if (overlay != null) {
                return overlay;
            }
        }
        return null;
    }

    public boolean containsOverlay(String overlayId) {
        return findOverlay(overlayId) != null;
    }

    @Override
    public Iterator<GeoOverlaySubGroup> iterator() {
        return subGroups.iterator();
    }
}
