package com.belronor.android.framework.map;

import android.view.View;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerUpdateResult;
import com.belronor.android.framework.map.settings.sweep.LayerSettings;

import java.util.List;

/**
 * Callbacks for map movement and idle state, animation, marker selection and touches on map
 * content.
 */
public interface MapEventListener {
    void onMapMoved(int x, int y, long duration);
    void onMapIdle();
    void onAnimationModeChanged(AnimationMode mode);
    void onTimeDirectionChanged(TimeDirection scrollDirection);
    void onOverlayMarkerSelected(GeoOverlay marker);
    void onOverlayMarkerDeselected(GeoOverlay marker);
    boolean onGeoDataTouched(View view, GeoDataType type);
    void onMapClicked();
    boolean onShowGeoCallout(GeoCalloutView callout, GeoDataType type);
    void onGeoCalloutHidden();
    void onRasterLayerUpdateStarted();
    void onRasterLayerUpdated(LayerSettings layer, List<Long> frames, RasterLayerUpdateResult.Status status);
    void onGeoOverlayUpdated(GeoOverlay overlay);
    void onGeoOverlayUpdateFailed(GeoOverlay overlay);
}
