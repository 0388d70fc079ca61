/*
 * Decides whether a weather-front polyline reaches the visible map bounds. createMatcherItem fills
 * a worker from createItem. processPolyline converts the bounds to a pixel rectangle and walks
 * each segment, first testing bounding-box overlap and then sampling about one point per pixel.
 * found is both the result and the cancellation signal, so the first hit ends any further
 * checking.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.RectF;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlay.OverlayRenderContext;

import java.util.List;

/**
 * Finds intersection between polyline overlay item with line marker tokens and viewport region.
 */
/* package */ abstract class AbstractTokenizedWeatherFrontGeoOverlayItemRegionMatcher extends AbstractTokenizedPolylineGeoOverlayItemRegionMatcher {


    /**
     * Worker object.
     */
    protected abstract static class FrontRegionMatcherItem extends PolylineTokenizer
            implements AbstractTokenizedPolylineGeoOverlayItemRegionMatcher.MatcherItem {

        /**
         * Matching state set by createMatcherItem; found stays true once set until reset().
         */
        PolylineGeoOverlayItem item;
        LatLngBounds bounds;
        int index;
        OverlayRenderContext overlayRenderContext;
        Resources resources;
        boolean found;

        /**
         * Checks the two closing segments, first point to closingSegmentEnd and closingSegmentEnd
         * to last point, by bounding boxes only, with no sampling.
         */
        void checkClosingSegment(final List<PointF> polyline, final PointF closingSegmentEnd) {
            if (isCancelled()) {
                return;
            }
            final RectF viewportRegion = DrawingPools.rects.acquire();
            final RectF segmentRegion = DrawingPools.rects.acquire();
            try {
                computeBounds(viewportRegion);
                buildRect(polyline.get(0), closingSegmentEnd, segmentRegion);
                found = RectF.intersects(viewportRegion, segmentRegion);
                // Since isCancelled returns found, the second segment is checked only when the
                // first missed, so a hit from the first is never overwritten.
                if (!isCancelled()) {
                    buildRect(closingSegmentEnd, polyline.get(polyline.size() - 1), segmentRegion);
                    found = RectF.intersects(viewportRegion, segmentRegion);
                }
            } finally {
                DrawingPools.rects.release(segmentRegion);
                DrawingPools.rects.release(viewportRegion);
            }
        }

        @Override
        protected void processPolyline(final List<PointF> segments, final int index) {
            // Without bounds nothing is checked and found keeps its value.
            if (null == bounds) {
                return;
            }
            final RectF viewportRegion = DrawingPools.rects.acquire();
            computeBounds(viewportRegion);
            final RectF segmentRegion = DrawingPools.rects.acquire();
            // A list with fewer than two points has no segments and finds nothing.
            for (int i = 0; i < segments.size() - 1; i++) {
                final PointF p0 = segments.get(i);
                final PointF p1 = segments.get(i + 1);
                buildRect(p0, p1, segmentRegion);
                // Overlapping boxes do not prove that a diagonal segment touches the viewport, so
                // the segment is sampled next.
                if (RectF.intersects(viewportRegion, segmentRegion)) {
                    final PointF p = DrawingPools.points.acquire();
                    final float dx = p1.x - p0.x;
                    final float dy = p1.y - p0.y;
                    // sample the segment about once per pixel along its longer side
                    final int pn = Math.max(1, (int)Math.max(Math.abs(dx), Math.abs(dy)));
                    // For example, p0 (0,0) and p1 (10,4) give pn 10 with steps of 1 and 0.4. When
                    // both deltas are below 1, pn is 1 and the single step lands on p1.
                    final float xdNext = dx / pn;
                    final float ydNext = dy / pn;
                    p.set(p0);
                    // Each step moves before testing, so p0 itself is never tested and the last
                    // sample lands on about p1.
                    for (int j = 0; j < pn; j++) {
                        p.set(p.x + xdNext, p.y + ydNext);
                        if (viewportRegion.contains(p.x, p.y)) {
                            found = true;
                            break;
                        }
                    }
                    DrawingPools.points.release(p);
                }
                // A hit ends the segment loop, so later segments are skipped.
                if (found) {
                    break;
                }
            }
            DrawingPools.rects.release(segmentRegion);
            DrawingPools.rects.release(viewportRegion);
        }

        /**
         * Orders the corners so left ≤ right and top ≤ bottom, as RectF.intersects requires; for
         * example, (5,8) and (2,3) give left 2, top 3, right 5, bottom 8.
         */
        void buildRect(final PointF p0, final PointF p1, final  RectF rect) {
            final float top;
            final float bottom;
            if (p0.y > p1.y) {
                top = p1.y;
                bottom = p0.y;
            } else {
                top = p0.y;
                bottom = p1.y;
            }
            final float left;
            final float right;
            if (p0.x < p1.x) {
                left = p0.x;
                right = p1.x;
            } else {
                left = p1.x;
                right = p0.x;
            }
            rect.set(left, top, right, bottom);
        }

        void computeBounds(final RectF targetRect) {
            final PointF g0 = DrawingPools.points.acquire();
            final PointF g1 = DrawingPools.points.acquire();
            try {
                overlayRenderContext.toPixels(bounds.southwest, g0);
                overlayRenderContext.toPixels(bounds.northeast, g1);
                // Screen y grows downward, so the north-east corner gives the top and the
                // south-west corner gives the left and the bottom.
                targetRect.set(g0.x, g1.y, g1.x, g0.y);
            } finally {
                DrawingPools.points.release(g0);
                DrawingPools.points.release(g1);
            }
        }

        @Override
        protected double getSpacing() {
            return item.getSettings().getGeoOverlaySettings().getWeatherFrontSettings().getSpacing();
        }

        void setOverlayRenderContext(
                            final OverlayRenderContext overlayRenderContext) {
            this.overlayRenderContext = overlayRenderContext;
        }

        void setItem(
                final PolylineGeoOverlayItem item) {
            this.item = item;
        }

        void setBounds(final LatLngBounds bounds) {
            this.bounds = bounds;
        }

        @Override
        public boolean isIntersecting() {
            return found;
        }

        /**
         * Reporting a finished match as cancellation stops the tokenizing work once the answer is
         * known.
         */
        @Override
        public boolean isCancelled() {
            return found;
        }

        void reset() {
            item = null;
            bounds = null;
            index = 0;
            overlayRenderContext = null;
            found = false;
            resources = null;
        }

        void setResources(final Resources resources) {
            this.resources = resources;
        }

        void setIndex(final int index) {
            this.index = index;
        }

    }

    protected abstract FrontRegionMatcherItem createItem();

    @Override
    protected double getStrokeWidth(final PolylineGeoOverlayItem item) {
        return item.getSettings().getGeoOverlaySettings().getWeatherFrontSettings().getStrokeWidth();
    }

    @Override
    protected AbstractTokenizedPolylineGeoOverlayItemRegionMatcher.MatcherItem createMatcherItem(
            final PolylineGeoOverlayItem item,
            final LatLngBounds bounds,
            final OverlayRenderContext overlayRenderContext,
            final int index,
            final Context context) {
        final FrontRegionMatcherItem matcherItem = createItem();
        matcherItem.setItem(item);
        matcherItem.setBounds(bounds);
        matcherItem.setOverlayRenderContext(overlayRenderContext);
        matcherItem.setIndex(index);
        // context must be non-null, since its resources are read here.
        matcherItem.setResources(context.getResources());
        return matcherItem;
    }

}
