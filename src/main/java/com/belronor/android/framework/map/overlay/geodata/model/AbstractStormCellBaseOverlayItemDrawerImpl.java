/*
 * Draws one storm cell item onto a canvas as an anti-aliased circle. The colour comes from the
 * subclass and the position from the render context, and the Paint and PointF are borrowed from
 * pools.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.belronor.android.framework.map.overlay.MapOverlay;
import com.belronor.android.framework.map.overlay.OverlayRenderContext;
import com.belronor.android.framework.map.settings.MapSettings;

/**
 * Draws a storm cell as a dot in its colour.
 */
abstract class AbstractStormCellBaseOverlayItemDrawerImpl implements GeoOverlayItemDrawer {

    /**
     * Radius in unscaled pixels, multiplied by scale just as the position is.
     */
    private static final float RADIUS = 8f;

    protected abstract int getColor(StormCellBase overlayItem);

    @Override
    public void draw(GeoOverlayItem item, Canvas canvas, OverlayRenderContext renderContext, MapOverlay overlay,
                     double scale, MapSettings settings, Context context) {
        // Both pooled objects go back in finally, even when the conversion or cast throws. Only
        // anti-aliasing and colour are set on the reused paint.
        final Paint paint = DrawingPools.paints.acquire();
        final PointF point = DrawingPools.points.acquire();
        try {
            renderContext.toPixels(item.getGeoObject().getPosition(), point);
            paint.setAntiAlias(true);
            // The item's object must be a StormCellBase, or the cast throws ClassCastException.
            paint.setColor(getColor((StormCellBase) item.getGeoObject()));
            canvas.drawCircle((float) (point.x * scale), (float) (point.y * scale), (float) (RADIUS * scale), paint);
        } finally {
            DrawingPools.paints.release(paint);
            DrawingPools.points.release(point);
        }
    }
}
