package com.belronor.android.framework.map;

import android.view.View;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/**
 * Callbacks for map movement and idle state, animation, marker selection and touches on map
 * content.
 */
public interface MapEventListener {
    void onMapMoved(int x, int y, long duration);
    void onMapIdle();
    void onAnimationModeChanged(AnimationMode mode);
    void onTimeDirectionChanged(TimeDirection scrollDirection);
    void onOverlayMarkerSelected(OverlayMarker marker);
    void onOverlayMarkerDeselected(OverlayMarker marker);
    boolean onGeoDataTouched(View view, GeoDataType type);
    void onMapClicked();
}
