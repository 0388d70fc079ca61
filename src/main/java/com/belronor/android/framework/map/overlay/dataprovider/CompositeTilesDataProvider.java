package com.belronor.android.framework.map.overlay.dataprovider;

import java.util.List;

/**
 * The providers of a composite layer's parts, in order. Layer ids are resolved by the first one.
 */
public class CompositeTilesDataProvider implements ITilesDataProvider {

    private final List<ITilesDataProvider> providers;

    public CompositeTilesDataProvider(List<ITilesDataProvider> providers) {
        this.providers = providers;
    }

    /**
     * Enabled only when every part's provider is.
     */
    @Override
    public boolean isEnabled() {
        for (ITilesDataProvider provider : providers) {
            if (provider == null || !provider.isEnabled()) {
                return false;
            }
        }
        return !providers.isEmpty();
    }

    @Override
    public LayerConfig getLayerConfig() {
        return providers.get(0).getLayerConfig();
    }

    @Override
    public LayerConfig getLayerIdMapper() {
        return providers.get(0).getLayerIdMapper();
    }
}
