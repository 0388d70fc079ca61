package com.belronor.android.framework.map.overlay.dataprovider;

import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;

import java.util.List;
import java.util.Map;

/**
 * Fetches the frames of the asked layers, keyed by provider layer id, oldest frame first.
 */
public interface TileSourceLoader {
    Map<String, List<ITileMap>> loadPast(Map<DataKind, DataSeries> series);

    Map<String, List<ITileMap>> loadFuture(Map<DataKind, DataSeries> series);
}
