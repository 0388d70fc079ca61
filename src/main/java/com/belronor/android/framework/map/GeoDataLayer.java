/*
 * Wraps one geo-data settings entry as a switchable map overlay. Enabling, disabling and the
 * active check all go through the shared GeoOverlaySettings manager, keyed by the entry's id. A
 * location update writes radius, latitude and longitude as strings into the entry's parameter map
 * and reloads the GeoDataOverlay only while the entry is enabled. For a group entry the
 * constructor builds one OverlayRef per category, and release() frees them. release() drops every
 * reference, so it must be the last call made on an instance.
 */
package com.belronor.android.framework.map;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataOverlay;
import com.belronor.android.framework.map.settings.geodata.GeoObject;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayCategory;
import com.belronor.android.framework.map.settings.geodata.GeoOverlaySettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class GeoDataLayer implements GeoOverlay {

    private GeoObject settings;

    private GeoOverlaySettings layerManager;
    private GeoDataOverlay overlay;

    /**
     * Filled only for group entries, and only with OverlayRef instances, which the cast in
     * release() relies on.
     */
    private List<OverlayIdentifier> layers = new ArrayList<OverlayIdentifier>();

    GeoDataLayer(GeoObject settings, GeoDataOverlay overlay, GeoOverlaySettings layerManager) {
        super();

        this.settings = settings;
        this.overlay = overlay;
        this.layerManager = layerManager;

        if (settings.isGroup()) {
            for (GeoOverlayCategory geoDataLayer : settings.getCategories()) {
                layers.add(new OverlayRef(geoDataLayer));
            }
        }
    }

    @Override
    public String getName() {
        return settings.getName();
    }

    @Override
    public void setLocation(LatLng location, double radius) {
        // A null location or a radius of zero or less changes nothing, so a radius of 0.0 keeps
        // the earlier parameters.
        if (location != null && 0.0 < radius) {
            Map<String, String> params = settings.getParameters();

            // Values go in as decimal strings, so a radius of 1500 is stored as "1500.0".
            params.put("radius", String.valueOf(radius));
            params.put("latitude", String.valueOf(location.latitude));
            params.put("longitude", String.valueOf(location.longitude));

            // The parameters are written even when the layer is off, so a later enable can use
            // them; only the reload is skipped.
            if (isSelected()) {
                overlay.reload(settings);
            }
        }
    }

    boolean matchesId(String id) {
        return settings.getId().equals(id);
    }

    @Override
    public void enable() {
        GeoOverlaySettings currentManager;
        GeoObject currentSettings;
        GeoOverlayCategory layer = null;
        // Both branches pass the same manager and entry; the only difference is that a group also
        // passes its currently selected category, while a single entry passes null.
        if (settings.isGroup()) {
            currentManager = layerManager;
            currentSettings = settings;
            layer = layerManager.getSelectedCategory(settings);
        } else {
            currentManager = layerManager;
            currentSettings = settings;
        }
        currentManager.setOverlayEnabled(currentSettings, true, layer);
    }

    @Override
    public void disable() {
        // Disabling never passes a category, even for groups.
        layerManager.setOverlayEnabled(settings, false, null);
    }

    @Override
    public boolean isActive() {
        return layerManager.isEnabled(settings.getId());
    }

    public boolean isSelected() {
        return layerManager.isEnabled(settings.getId());
    }

    /**
     * The hash uses only settings, matching equals, so two layers over equal entries collide as
     * intended in hashed collections.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((settings == null) ? 0 : settings.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        GeoDataLayer other = (GeoDataLayer) obj;
        if (settings == null) {
            if (other.settings != null) return false;
        } else if (!settings.equals(other.settings)) return false;
        return true;
    }

    void release() {
        settings = null;
        overlay = null;
        layerManager = null;

        for (OverlayIdentifier layerReference : layers)
            ((OverlayRef) layerReference).release();
        layers.clear();
        layers = null;
    }

    @Override
    public String toString() {
        return getName();
    }

}
