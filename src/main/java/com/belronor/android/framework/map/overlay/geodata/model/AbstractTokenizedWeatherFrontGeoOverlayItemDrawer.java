/*
 * Base for drawers of weather-front polylines decorated with tokens. prepareDrawItem fills a
 * worker from createDrawerItem with the item, canvas, scale and context. On that worker,
 * processPolyline strokes a plain line, and drawSegments builds the line path and lets subclasses
 * add token shapes through appendSegments before painting it all at once. Every drawing path
 * scales item coordinates by scale, borrows its Paint and Path from DrawingPools and returns them
 * in a finally block. Each path also stops as soon as the map overlay reports cancellation.
 * appendArc and closePath are building blocks for subclasses that draw front symbols.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;

import com.belronor.android.framework.map.overlay.MapOverlay;
import com.belronor.android.framework.map.overlay.OverlayRenderContext;
import com.belronor.android.framework.map.settings.MapSettings;
import com.belronor.android.framework.utils.GeoUtils2;

import java.util.List;

/**
 * Drawer of polyline overlay item with line marker tokens.
 */
/* package */ abstract class AbstractTokenizedWeatherFrontGeoOverlayItemDrawer extends AbstractTokenizedPolylineGeoOverlayItemDrawer {


    /**
     * Worker object.
     */
    protected abstract static class FrontDrawerItem extends PolylineTokenizer {

        /**
         * Render state written by prepareDrawItem before drawing; reset() clears it so a pooled or
         * reused worker keeps no canvas or context alive.
         */
        PolylineGeoOverlayItem item;
        int index;
        OverlayRenderContext overlayRenderContext;
        MapOverlay mapOverlay;
        Canvas canvas;
        double scale;
        MapSettings mapSettings;
        Context context;

        void setContext(final Context context) {
            this.context = context;
        }

        void setRenderContext(final OverlayRenderContext renderContext) {
            overlayRenderContext = renderContext;
        }

        void setOverlay(final MapOverlay overlay) {
            this.mapOverlay = overlay;
        }

        void setItem(final PolylineGeoOverlayItem item) {
            this.item = item;
        }

        void setIndex(final int index) {
            this.index = index;
        }

        void setCanvas(final Canvas canvas) {
            this.canvas = canvas;
        }

        void setScale(final double scale) {
            this.scale = scale;
        }

        void setMapSettings(final MapSettings mapSettings) {
            this.mapSettings = mapSettings;
        }

        @Override
        protected double getSpacing() {
            // Token spacing comes from the item's weather-front settings rather than from a fixed
            // value.
            return item.getSettings().getGeoOverlaySettings().getWeatherFrontSettings().getSpacing();
        }

        @Override
        protected void processPolyline(final List<PointF> polyline, final int polylineIndex) {
            // Checking before acquiring from the pools means an early exit here leaves nothing to
            // release.
            if (isCancelled()) {
                return;
            }
            final Paint paint = DrawingPools.paints.acquire();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStyle(Paint.Style.STROKE);
            // The item's width in resource units is multiplied by the drawing scale; for example,
            // a width of 2 at scale 1.5 gives a 3 px stroke.
            paint.setStrokeWidth((float)(getLineWidth(
                    context.getResources(), polylineIndex) * scale));
            paint.setColor(getLineColor(context, polylineIndex));
            paint.setPathEffect(getPathEffect(polylineIndex));
            final Path path = DrawingPools.paths.acquire();
            // The finally block returns the paint and path on every exit, including the
            // cancellation returns inside the loop.
            try {
                boolean first = true;
                // The first point starts the path and each later point extends it; an empty
                // polyline leaves an empty path to draw.
                for (PointF point : polyline) {
                    if (isCancelled()) {
                        return;
                    }
                    final float x = (float) (point.x * scale);
                    final float y = (float) (point.y * scale);
                    if (first) {
                        first = false;
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                if (isCancelled()) {
                    return;
                }
                canvas.drawPath(path, paint);
            } finally {
                DrawingPools.paints.release(paint);
                DrawingPools.paths.release(path);
            }
        }

        @Override
        protected void drawSegments(final int polylineIndex, final List<PointF> polyline,
                final PointF size, final PointF shift, final PointF spacing,
                final float overlap) {
            if (isCancelled()) {
                return;
            }
            final Paint paint = DrawingPools.paints.acquire();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // Unlike processPolyline, the style comes from getPaintStyle, which defaults to FILL,
            // so closed token shapes appended below are filled.
            paint.setStyle(getPaintStyle(polylineIndex));
            paint.setStrokeWidth((float)(getLineWidth(
                    context.getResources(), polylineIndex) * scale));
            paint.setColor(getLineColor(context, polylineIndex));
            final Path path = DrawingPools.paths.acquire();
            try {
                boolean first = true;
                for (PointF point : polyline) {
                    if (isCancelled()) {
                        return;
                    }
                    final float x = (float) (point.x * scale);
                    final float y = (float) (point.y * scale);
                    if (first) {
                        first = false;
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                if (isCancelled()) {
                    return;
                }
                // Token shapes are appended to the same path as the line, so a single drawPath
                // paints both with one paint.
                appendSegments(polylineIndex, polyline, size,
                        shift, spacing, overlap, path);
                canvas.drawPath(path, paint);
            } finally {
                DrawingPools.paints.release(paint);
                DrawingPools.paths.release(path);
            }
        }

        /**
         * Subclasses add their token shapes to path in scaled coordinates, using the same scale
         * field as the line points.
         */
        protected abstract void appendSegments(final int index, final List<PointF> polyline,
                final PointF size, final PointF shift, final PointF spacing,
                final float overlap, final Path path);

        @Override
        public boolean isCancelled() {
            // Requires setOverlay to have run, since cancellation is read from the map overlay.
            return mapOverlay.isCancelled();
        }

        void reset() {
            item = null;
            index = 0;
            overlayRenderContext = null;
            mapOverlay = null;
            canvas = null;
            scale = 0;
            mapSettings = null;
            context = null;
        }

        /**
         * These hooks ignore index, so every polyline of an item uses the item's own effect,
         * color, style and width unless a subclass overrides them.
         */
        PathEffect getPathEffect(final int index) {
            return item.getPathEffect();
        }

        int getLineColor(final Context context, final int index) {
            return item.getLineColor(context);
        }

        Paint.Style getPaintStyle(final int index) {
            return Paint.Style.FILL;
        }

        float getLineWidth(final Resources resources, final int index) {
            return item.getLineWidth(resources);
        }

        /**
         * Adds to path an arc around center at radius, from the polyline's last point (head) to
         * its first point (tail), going the way round that passes p1's angle. The path's current
         * point should already be near head. For example, with normalized angles head 0 and tail
         * π/2, a p1 at π/4 gives sign +1 and a sweep of π/2, while a p1 at π gives sign -1 and a
         * sweep of 3π/2.
         */
        void appendArc(final Path path, final List<PointF> polyline,
                final PointF center, final PointF p1, final float radius) {
            final PointF head = polyline.get(polyline.size() - 1);
            final PointF tail = polyline.get(0);
            final PointF p = DrawingPools.points.acquire();
            try {
                final double centerHead = GeoUtils2.angleBetween(center, head);
                final double centerTail = GeoUtils2.angleBetween(center, tail);
                final double centerP1 = GeoUtils2.angleBetween(center, p1);
                final double aHead = GeoUtils2.normalizeAngle(centerHead);
                final double aTail = GeoUtils2.normalizeAngle(centerTail);
                final double aP1 = GeoUtils2.normalizeAngle(centerP1);
                // When tail's angle is above head's, going forward covers the angles between them,
                // so p1 outside that range means going backward. Otherwise going backward covers
                // the angles between tail and head.
                final int sign = (aTail > aHead)
                        ? ((aP1 > aTail) || (aP1 < aHead)) ? -1
                                : 1
                        : ((aP1 > aTail) && (aP1 < aHead))
                                ? -1 : 1;
                // dA becomes the forward sweep from head to tail, wrapped into [0, 2π).
                double dA = aTail - aHead;
                if (0 > dA) {
                    dA = Math.abs(dA);
                    dA = Math.PI * 2 - dA;
                }
                // sign is only ever 1 or -1, so this branch means backward, which takes the
                // complementary sweep.
                if (0 >= sign) {
                    dA = Math.PI * 2 - dA;
                }
                // The sweep is cut into 100 equal steps, and step i + 1 lands on angle head +
                // sign·(i + 1)·dA, so the 100th step reaches tail's angle.
                dA = dA / 100;
                for (int i = 0; i < 100; i++) {
                    final double angle = aHead + sign * (i + 1) * dA;
                    GeoUtils2.pointOnCircle(center, angle, radius, p);
                    final float x = (float)(p.x * scale);
                    final float y = (float)(p.y * scale);
                    path.lineTo(x, y);
                }
                // Ending exactly on tail's scaled coordinates means a radius that differs from
                // tail's true distance still closes onto the polyline.
                final float x = (float)(tail.x * scale);
                final float y = (float)(tail.y * scale);
                path.lineTo(x, y);
            } finally {
                DrawingPools.points.release(p);
            }
        }

        /**
         * Adds a line to the tip and then back to the polyline's first point, all scaled, closing
         * a token triangle with the line.
         */
        void closePath(final Path path, final List<PointF> polyline, final PointF tip) {
            final float xTip = (float)(tip.x * scale);
            final float yTip = (float)(tip.y * scale);
            path.lineTo(xTip, yTip);
            final PointF start = polyline.get(0);
            final float xStart = (float)(start.x * scale);
            final float yStart = (float)(start.y * scale);
            path.lineTo(xStart, yStart);
        }

    }

    /**
     * prepareDrawItem sets all eight worker fields after this call, so a reused worker needs no
     * reset beforehand.
     */
    protected abstract FrontDrawerItem createDrawerItem();

    @Override
    protected double getStrokeWidth(final PolylineGeoOverlayItem item) {
        // Stroke width is read from weather-front settings, the same source as spacing.
        return item.getSettings().getGeoOverlaySettings().getWeatherFrontSettings().getStrokeWidth();
    }

    @Override
    protected TokenizedDrawing.DrawItem prepareDrawItem(
            final PolylineGeoOverlayItem item, final int index,
            final OverlayRenderContext overlayRenderContext, final MapOverlay overlay,
            final Canvas canvas, final double scale,
            final MapSettings mapSettings, final Context context) {
        final FrontDrawerItem drawItem = createDrawerItem();
        drawItem.setItem(item);
        drawItem.setIndex(index);
        drawItem.setRenderContext(overlayRenderContext);
        drawItem.setOverlay(overlay);
        drawItem.setCanvas(canvas);
        drawItem.setScale(scale);
        drawItem.setMapSettings(mapSettings);
        drawItem.setContext(context);
        return drawItem;
    }

}
