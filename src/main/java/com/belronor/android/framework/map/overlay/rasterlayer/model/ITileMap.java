package com.belronor.android.framework.map.overlay.rasterlayer.model;

/**
 * One frame of a raster layer: its time and where its tiles are.
 */
public interface ITileMap {
    long getTime();

    String getTileUrl(int x, int y, int zoom);
}
