package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks a polyline in pixels and places a token every getSpacing() pixels. Each token covers a
 * stretch of the line one third of the spacing long; its hull is that stretch, p1 and p3 its ends
 * and p2 the tip, half the stretch away on the left of the line.
 */
abstract class PolylineTokenizer implements TokenizedDrawing.DrawItem {

    protected abstract double getSpacing();

    public abstract boolean isCancelled();

    protected abstract void processPolyline(List<PointF> polyline, int index);

    protected void processToken(int token, List<PointF> hullPoints, PointF p1, PointF p2, PointF p3, float radius) {
    }

    protected void drawSegments(int index, List<PointF> polyline, PointF size, PointF shift, PointF spacing, float overlap) {
    }

    @Override
    public void tokenize(List<PointF> polyline, int index) {
        processPolyline(polyline, index);
        final float spacing = (float) getSpacing();
        if (spacing <= 0 || polyline.size() < 2) {
            return;
        }
        final float length = spacing / 3;
        final PointF size = new PointF(length, length / 2);
        final PointF spacingPoint = new PointF(spacing, 0);
        int token = 0;
        for (float start = spacing / 2; !isCancelled(); start += spacing, token++) {
            final List<PointF> hull = stretch(polyline, start, start + length);
            if (hull == null) {
                return;
            }
            final PointF p1 = hull.get(0);
            final PointF p3 = hull.get(hull.size() - 1);
            final float dx = p3.x - p1.x;
            final float dy = p3.y - p1.y;
            final float norm = (float) Math.max(Math.hypot(dx, dy), 1e-3);
            final PointF p2 = new PointF((p1.x + p3.x) / 2 + dy / norm * size.y, (p1.y + p3.y) / 2 - dx / norm * size.y);
            processToken(token, hull, p1, p2, p3, size.y);
            drawSegments(index, hull, size, new PointF(p1.x, p1.y), spacingPoint, 0f);
        }
    }

    /**
     * The points of the line between the distances from and to along it; null past its end.
     */
    private static List<PointF> stretch(List<PointF> polyline, float from, float to) {
        final List<PointF> result = new ArrayList<>();
        float walked = 0;
        for (int i = 0; i < polyline.size() - 1; i++) {
            final PointF a = polyline.get(i);
            final PointF b = polyline.get(i + 1);
            final float segment = (float) Math.hypot(b.x - a.x, b.y - a.y);
            if (segment > 0 && walked + segment >= from && walked <= to) {
                if (result.isEmpty()) {
                    result.add(along(a, b, (from - walked) / segment));
                }
                if (walked + segment >= to) {
                    result.add(along(a, b, (to - walked) / segment));
                    return result;
                }
                result.add(new PointF(b.x, b.y));
            }
            walked += segment;
        }
        return null;
    }

    private static PointF along(PointF a, PointF b, float t) {
        return new PointF(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t);
    }
}
