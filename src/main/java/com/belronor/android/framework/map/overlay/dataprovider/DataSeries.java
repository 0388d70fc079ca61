package com.belronor.android.framework.map.overlay.dataprovider;

import java.util.Set;

/**
 * The layer ids whose frames are asked of one data service.
 */
public class DataSeries {

    private final Set<String> layerIds;

    public DataSeries(Set<String> layerIds) {
        this.layerIds = layerIds;
    }

    public Set<String> getLayerIds() {
        return layerIds;
    }
}
