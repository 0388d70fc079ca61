/*
 * Callback handed the outcome of one raster layer update.
 */
package com.belronor.android.framework.map.overlay.rasterlayer;

public interface RasterLayerResultListener {
    void onRasterLayerUpdated(RasterLayerUpdateResult result);
}
