/*
 * Paints a pressure centre's text at its map point. It borrows a Paint and a PointF from
 * DrawingPools and projects the position. It then sets centred, anti-aliased text sized by scale,
 * lets the item apply its type's style, draws the text, and returns both objects in the finally.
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
 * Draws a pressure centre's label centred on its point, in its type's style.
 */
class PressureCenterOverlayItemDrawerImpl implements GeoOverlayItemDrawer {

    static final GeoOverlayItemDrawer instance = new PressureCenterOverlayItemDrawerImpl();

    private static final float TEXT_SIZE = 24f;

    @Override
    public void draw(GeoOverlayItem item, Canvas canvas, OverlayRenderContext renderContext, MapOverlay overlay,
                     double scale, MapSettings settings, Context context) {
        final Paint paint = DrawingPools.paints.acquire();
        final PointF point = DrawingPools.points.acquire();
        try {
            renderContext.toPixels(item.getGeoObject().getPosition(), point);
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.CENTER);
            // At scale 2, for example, the text is 48 px, in step with the doubled coordinates
            // below.
            paint.setTextSize((float) (TEXT_SIZE * scale));
            PressureCenterOverlayItemImpl.applyStyle(item, paint, scale, context);
            // The projected point is in unscaled pixels, so it is multiplied by scale here, just
            // like the text size.
            canvas.drawText(item.getText(), (float) (point.x * scale), (float) (point.y * scale), paint);
        } finally {
            // Released in the finally so both borrowed objects go back to their pools even when
            // drawing throws.
            DrawingPools.paints.release(paint);
            DrawingPools.points.release(point);
        }
    }
}
