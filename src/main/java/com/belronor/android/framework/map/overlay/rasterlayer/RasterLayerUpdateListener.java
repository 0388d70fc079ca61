/*
 * Callbacks for an update starting and for each frame shown.
 */
package com.belronor.android.framework.map.overlay.rasterlayer;

public interface RasterLayerUpdateListener {
    void onRasterLayerUpdateStarted();
    void onRasterLayerFrameShown(int index, int count, long time);
}
