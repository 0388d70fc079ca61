// Stand-in for Google Play services maps' CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((camera, width, height) -> position);
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate((camera, width, height) -> new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate((camera, width, height) -> new CameraPosition(target, zoom, camera.tilt, camera.bearing));
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((camera, width, height) -> new CameraPosition(camera.target, zoom, camera.tilt, camera.bearing));
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate((camera, width, height) -> new CameraPosition(camera.target, camera.zoom + 1.0f, camera.tilt, camera.bearing));
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate((camera, width, height) -> new CameraPosition(camera.target, camera.zoom - 1.0f, camera.tilt, camera.bearing));
    }

    /** Centres the bounds and takes the largest zoom that shows them inside the view less the padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((camera, width, height) -> {
            if (width <= 2 * padding || height <= 2 * padding) {
                throw new IllegalStateException("Map size too small for the padding: " + width + "x" + height);
            }
            double west = Projection.x(bounds.southwest.longitude);
            double east = Projection.x(bounds.northeast.longitude);
            double spanX = east >= west ? east - west : east + 1.0 - west;
            double top = Projection.y(bounds.northeast.latitude);
            double bottom = Projection.y(bounds.southwest.latitude);
            double spanY = bottom - top;
            double zoom = Math.log(Math.min((width - 2 * padding) / (256.0 * spanX), (height - 2 * padding) / (256.0 * spanY))) / Math.log(2.0);
            LatLng center = new LatLng(Projection.latitude((top + bottom) / 2.0), (west + spanX / 2.0) * 360.0 - 180.0);
            // Keeps the current tilt and bearing, where the Play services update sets both to 0.
            return new CameraPosition(center, (float) zoom, camera.tilt, camera.bearing);
        });
    }
}
