/*
 * Hit-tests a pressure centre by its point alone, the same test GeoOverlayItem.isInRegion uses
 * when an item has no matcher; the label's drawn extent does not count.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlay.OverlayRenderContext;

/**
 * A pressure centre is hit where its label stands, on its point.
 */
class PressureCenterOverlayItemRegionMatcherImpl implements GeoOverlayItemRegionMatcher {

    /**
     * One shared instance, since the matcher holds no state.
     */
    static final GeoOverlayItemRegionMatcher instance = new PressureCenterOverlayItemRegionMatcherImpl();

    @Override
    public boolean matches(GeoOverlayItem item, LatLngBounds bounds, OverlayRenderContext renderContext, Context context) {
        return bounds.contains(item.getGeoObject().getPosition());
    }
}
