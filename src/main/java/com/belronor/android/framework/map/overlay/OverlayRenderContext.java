package com.belronor.android.framework.map.overlay;

import android.graphics.PointF;

import com.google.android.gms.maps.model.LatLng;

/**
 * Converts map positions to the pixels of the surface an overlay draws on.
 */
public interface OverlayRenderContext {
    void toPixels(LatLng position, PointF result);
}
