package com.belronor.android.framework.map.overlay.dataprovider;

import com.belronor.android.framework.map.settings.Interval;

import java.util.Map;
import java.util.Set;

/**
 * A tile data service: which of its layer ids a layer's parameters name, and how often it is
 * polled.
 */
public interface ITilesDataProvider {
    boolean isEnabled();

    LayerConfig getLayerConfig();

    LayerConfig getLayerIdMapper();

    interface LayerConfig {
        String getPastLayerId(Map<String, String> parameters);

        String getFutureLayerId(Map<String, String> parameters);

        /**
         * Polling period in ms for the layer's interval; a default when it has none.
         */
        long getPeriod(Interval pollingInterval);

        /**
         * Files layerId under this provider's kind in ids.
         */
        void addLayerId(Map<DataKind, Set<String>> ids, String layerId);
    }
}
