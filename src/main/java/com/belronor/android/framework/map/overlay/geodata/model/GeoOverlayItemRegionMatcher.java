/*
 * The hit test an item may supply. GeoOverlayItem.isInRegion uses it when present, and otherwise
 * only checks whether bounds contain the object's position.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlay.OverlayRenderContext;

public interface GeoOverlayItemRegionMatcher {
    /**
     * True when the item as drawn meets bounds.
     */
    boolean matches(GeoOverlayItem item, LatLngBounds bounds, OverlayRenderContext renderContext, Context context);
}
