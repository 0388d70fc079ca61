/*
 * Implemented by code that reacts to the map. Every method is a notification except
 * onGeoDataTouched and onShowGeoCallout, which return a boolean to the caller.
 */
package com.belronor.android.framework.map;

import android.view.View;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerUpdateResult;
import com.belronor.android.framework.map.settings.sweep.LayerSettings;

import java.util.List;

/**
 * Callbacks for the shown raster frame, map idle state, animation, marker selection and touches on map
 * content.
 */
public interface MapEventListener {
    /**
     * The frame position comes as an index together with the total frame count, plus a time value
     * as a long.
     */
    void onFrameChanged(int frameIndex, int frameCount, long time);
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
    /**
     * Carries the updated layer, its frame list and a status from RasterLayerUpdateResult.
     */
    void onRasterLayerUpdated(LayerSettings layer, List<Long> frames, RasterLayerUpdateResult.Status status);
    void onGeoOverlayUpdated(GeoOverlay overlay);
    void onGeoOverlayUpdateFailed(GeoOverlay overlay);
}
