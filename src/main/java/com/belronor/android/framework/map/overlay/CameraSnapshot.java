/*
 * Holds one mutable camera state and its visible bounds. set fills every field at once, reset
 * clears them, and isValid tells whether a target and bounds are present.
 */
package com.belronor.android.framework.map.overlay;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * The camera as it came to rest, with the visible bounds. Pooled, so listeners copy what they keep.
 */
public class CameraSnapshot {
    private float bearing;
    private LatLng target;
    private float tilt;
    private int minZoom;
    private int maxZoom;
    private float zoom;
    private LatLngBounds bounds;

    public void set(float bearing, LatLng target, float tilt, int minZoom, int maxZoom, float zoom, LatLngBounds bounds) {
        this.bearing = bearing;
        this.target = target;
        this.tilt = tilt;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    /**
     * Returns false after reset, because reset nulls both target and bounds, so check it before
     * reading a snapshot.
     */
    public boolean isValid() {
        return target != null && bounds != null;
    }

    /**
     * Goes through set so that every field, min and max zoom included, is zeroed together.
     */
    public void reset() {
        set(0f, null, 0f, 0, 0, 0f, null);
    }

    public float getZoom() {
        return zoom;
    }
}
