/*
 * Declares the single drawing call a geo overlay item delegates to: GeoOverlayItem.draw passes
 * itself and its arguments straight through to the drawer.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Canvas;

import com.belronor.android.framework.map.overlay.MapOverlay;
import com.belronor.android.framework.map.overlay.OverlayRenderContext;
import com.belronor.android.framework.map.settings.MapSettings;

public interface GeoOverlayItemDrawer {
    /**
     * Draws the item on canvas; scale multiplies every pixel coordinate.
     */
    void draw(GeoOverlayItem item, Canvas canvas, OverlayRenderContext renderContext, MapOverlay overlay,
              double scale, MapSettings settings, Context context);
}
