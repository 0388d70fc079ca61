// Stand-in for Google Play services maps' Projection: a Web Mercator projection (256 px tiles, no tilt or bearing)
// of one camera position onto a view of the given size.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final double worldSize;
    private final double centerX;
    private final double centerY;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        worldSize = 256.0 * Math.pow(2.0, camera.zoom);
        centerX = x(camera.target.longitude) * worldSize;
        centerY = y(camera.target.latitude) * worldSize;
        this.width = width;
        this.height = height;
    }

    /** Longitude as a fraction of the world's width, 0 at 180 W. */
    static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude as a fraction of the world's height, 0 at the top. */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y))));
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) * worldSize - centerX;
        // the nearer way round the world
        dx -= Math.rint(dx / worldSize) * worldSize;
        return new Point((int) Math.round(dx + width / 2.0), (int) Math.round(y(location.latitude) * worldSize - centerY + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double wx = (point.x - width / 2.0 + centerX) / worldSize;
        double wy = (point.y - height / 2.0 + centerY) / worldSize;
        return new LatLng(latitude(Math.max(0.0, Math.min(1.0, wy))), wx * 360.0 - 180.0);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)), fromScreenLocation(new Point(width, 0))));
    }
}
