package com.belronor.android.framework.map.overlay.rasterlayer;

import com.belronor.android.framework.exception.NetworkException;
import com.belronor.android.framework.map.overlay.dataprovider.DataKind;
import com.belronor.android.framework.map.overlay.dataprovider.DataSeries;
import com.belronor.android.framework.map.overlay.dataprovider.TileSourceLoader;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;
import com.belronor.android.framework.map.settings.DebugLog;
import com.belronor.android.framework.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Loads frames from the layer tiles URL of the configuration. A layer's frame times (ms) are the
 * JSON array at {tilesUrl}{layerId}/frames; a frame's tiles are at
 * {tilesUrl}{layerId}/{time}/{zoom}/{x}/{y}.png. Past and future layers have their own ids, so
 * both directions are asked the same way. Without a tiles URL nothing is loaded.
 */
class UrlTileSourceLoader implements TileSourceLoader {

    private static final String LOG_TAG = "UrlTileSourceLoader";

    private final String tilesUrl;

    UrlTileSourceLoader(String tilesUrl) {
        this.tilesUrl = tilesUrl;
    }

    @Override
    public Map<String, List<ITileMap>> loadPast(Map<DataKind, DataSeries> series) {
        return load(series);
    }

    @Override
    public Map<String, List<ITileMap>> loadFuture(Map<DataKind, DataSeries> series) {
        return load(series);
    }

    /**
     * A layer whose frames can't be had is left out of the result.
     */
    private Map<String, List<ITileMap>> load(Map<DataKind, DataSeries> series) {
        final Map<String, List<ITileMap>> result = new HashMap<>();
        if (tilesUrl == null) {
            return result;
        }
        for (DataSeries dataSeries : series.values()) {
            for (String layerId : dataSeries.getLayerIds()) {
                try {
                    final JSONArray times = new JSONArray(NetworkUtils.download(tilesUrl + layerId + "/frames", "UTF-8"));
                    final List<ITileMap> frames = new ArrayList<>(times.length());
                    for (int i = 0; i < times.length(); i++) {
                        frames.add(new Frame(tilesUrl + layerId + "/", times.getLong(i)));
                    }
                    result.put(layerId, frames);
                } catch (NetworkException | JSONException ex) {
                    DebugLog.warn(LOG_TAG, "load :: no frames for " + layerId + ": " + ex);
                }
            }
        }
        return result;
    }

    private static class Frame implements ITileMap {
        private final String layerUrl;
        private final long time;

        Frame(String layerUrl, long time) {
            this.layerUrl = layerUrl;
            this.time = time;
        }

        @Override
        public long getTime() {
            return time;
        }

        @Override
        public String getTileUrl(int x, int y, int zoom) {
            return String.format(Locale.US, "%s%d/%d/%d/%d.png", layerUrl, time, zoom, x, y);
        }
    }
}
