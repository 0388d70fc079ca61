package com.belronor.android.framework.map.overlay.rasterlayer;

import com.belronor.android.framework.map.settings.sweep.LayerSettings;

import java.util.List;

/**
 * What one update of the raster layer brought: the layer, its frame times (ms, oldest first) and
 * whether the frames could be had.
 */
public class RasterLayerUpdateResult {

    public enum Status {
        SUCCESS, FAILED
    }

    private final LayerSettings layer;
    private final List<Long> frames;
    private final Status status;

    RasterLayerUpdateResult(LayerSettings layer, List<Long> frames, Status status) {
        this.layer = layer;
        this.frames = frames;
        this.status = status;
    }

    public LayerSettings getLayer() {
        return layer;
    }

    public List<Long> getFrames() {
        return frames;
    }

    public Status getStatus() {
        return status;
    }
}
