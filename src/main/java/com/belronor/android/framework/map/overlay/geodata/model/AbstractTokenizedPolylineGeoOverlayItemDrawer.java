/*
 * Draws a polyline item one line at a time. For each line, a subclass builds a draw item with
 * prepareDrawItem. The line's positions are then projected to pixels by toPixels and passed, with
 * the line's index, to that item's tokenize. The region matcher reuses toPixels, so drawing and
 * hit testing work on the same pixel points.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.MapOverlay;
import com.belronor.android.framework.map.overlay.OverlayRenderContext;
import com.belronor.android.framework.map.settings.MapSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws each line of a polyline item, in pixels, with the worker prepareDrawItem() gives.
 */
abstract class AbstractTokenizedPolylineGeoOverlayItemDrawer implements GeoOverlayItemDrawer {

    protected abstract double getStrokeWidth(PolylineGeoOverlayItem item);

    protected abstract TokenizedDrawing.DrawItem prepareDrawItem(PolylineGeoOverlayItem item, int index,
            OverlayRenderContext overlayRenderContext, MapOverlay overlay, Canvas canvas, double scale,
            MapSettings mapSettings, Context context);

    @Override
    public void draw(GeoOverlayItem item, Canvas canvas, OverlayRenderContext renderContext, MapOverlay overlay,
                     double scale, MapSettings settings, Context context) {
        // The item must also implement PolylineGeoOverlayItem; any other item fails this cast.
        final PolylineGeoOverlayItem polylineItem = (PolylineGeoOverlayItem) item;
        final List<List<LatLng>> polylines = polylineItem.getPolylines();
        // The overlay's cancel flag is checked before each line, so a cancelled render stops
        // between lines.
        for (int i = 0; i < polylines.size() && !overlay.isCancelled(); i++) {
            // A fresh draw item is made for each line. The pixel points are unscaled, so scale
            // reaches the item only through prepareDrawItem.
            prepareDrawItem(polylineItem, i, renderContext, overlay, canvas, scale, settings, context)
                    .tokenize(toPixels(polylines.get(i), renderContext), i);
        }
    }

    /**
     * Projects each position in order, so the result has as many points as line; an empty line
     * gives an empty list.
     */
    static List<PointF> toPixels(List<LatLng> line, OverlayRenderContext renderContext) {
        final List<PointF> pixels = new ArrayList<>(line.size());
        for (LatLng position : line) {
            // Each position gets its own PointF because every point is kept in the returned list.
            final PointF point = new PointF();
            renderContext.toPixels(position, point);
            pixels.add(point);
        }
        return pixels;
    }
}
