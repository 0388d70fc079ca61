/*
 * One object serves as both the provider and its layer config, so both getters return it. It reads
 * layer ids from a layer's parameter map, chooses a polling period and files ids under its own
 * DataKind.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import com.belronor.android.framework.map.settings.Interval;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The TeSerra 3.0 tile service. Layers name its layer ids with the teserra30PastLayerId and
 * teserra30FutureLayerId parameters.
 */
class TesseraTilesDataProvider implements ITilesDataProvider, ITilesDataProvider.LayerConfig {

    /**
     * Five minutes, since 5 × 60 × 1000 = 300000 ms.
     */
    private static final long DEFAULT_PERIOD = 5 * 60 * 1000L;

    private final DataKind kind;

    TesseraTilesDataProvider(DataKind kind) {
        this.kind = kind;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public LayerConfig getLayerConfig() {
        return this;
    }

    @Override
    public LayerConfig getLayerIdMapper() {
        return this;
    }

    @Override
    public String getPastLayerId(Map<String, String> parameters) {
        return parameters != null ? parameters.get("teserra30PastLayerId") : null;
    }

    @Override
    public String getFutureLayerId(Map<String, String> parameters) {
        return parameters != null ? parameters.get("teserra30FutureLayerId") : null;
    }

    @Override
    public long getPeriod(Interval pollingInterval) {
        // A missing interval or one of 0 ms or less falls back to 300000 ms. For example, 60000 ms
        // is used as given.
        return pollingInterval != null && pollingInterval.toMillis() > 0 ? pollingInterval.toMillis() : DEFAULT_PERIOD;
    }

    @Override
    public void addLayerId(Map<DataKind, Set<String>> ids, String layerId) {
        // Creates the set for this kind on first use. The LinkedHashSet keeps insertion order and
        // ignores a duplicate id.
        Set<String> layerIds = ids.get(kind);
        if (layerIds == null) {
            layerIds = new LinkedHashSet<>();
            ids.put(kind, layerIds);
        }
        layerIds.add(layerId);
    }
}
