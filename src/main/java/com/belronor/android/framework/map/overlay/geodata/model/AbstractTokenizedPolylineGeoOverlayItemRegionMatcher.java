/*
 * Hit-tests a polyline item by tokenizing each of its lines in pixels with a matcher item built by
 * the subclass. After tokenizing, the item is asked whether it met the bounds. Lines are tried in
 * order, and the first hit returns true. Each matcher item is handed to releaseItem whether it
 * hit, missed or threw.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlay.OverlayRenderContext;

import java.util.List;

import com.google.android.gms.maps.model.LatLng;

/**
 * Tells whether any line of a polyline item, with its tokens, meets a region.
 */
abstract class AbstractTokenizedPolylineGeoOverlayItemRegionMatcher implements GeoOverlayItemRegionMatcher {

    interface PolylineRegionMatcherItem extends TokenizedDrawing.DrawItem {
        /**
         * Only meaningful after tokenize has run over the line.
         */
        boolean isIntersecting();
    }

    interface MatcherItem extends PolylineRegionMatcherItem {
    }

    protected abstract double getStrokeWidth(PolylineGeoOverlayItem item);

    protected abstract MatcherItem createMatcherItem(PolylineGeoOverlayItem item, LatLngBounds bounds,
            OverlayRenderContext overlayRenderContext, int index, Context context);

    protected abstract void releaseItem(PolylineRegionMatcherItem item);

    @Override
    public boolean matches(GeoOverlayItem item, LatLngBounds bounds, OverlayRenderContext renderContext, Context context) {
        final PolylineGeoOverlayItem polylineItem = (PolylineGeoOverlayItem) item;
        final List<List<LatLng>> polylines = polylineItem.getPolylines();
        for (int i = 0; i < polylines.size(); i++) {
            final MatcherItem matcherItem = createMatcherItem(polylineItem, bounds, renderContext, i, context);
            // Because of the finally, releaseItem runs once for every created item, including on
            // the early return true.
            try {
                matcherItem.tokenize(AbstractTokenizedPolylineGeoOverlayItemDrawer.toPixels(polylines.get(i), renderContext), i);
                if (matcherItem.isIntersecting()) {
                    return true;
                }
            } finally {
                releaseItem(matcherItem);
            }
        }
        // Reached when no line met the bounds, or when the item has no lines at all.
        return false;
    }
}
