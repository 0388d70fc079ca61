/*
 * Builds a layer source whose data provider combines the providers of the given sources in list
 * order.
 */
package com.belronor.android.framework.map.settings.sweep;

import com.belronor.android.framework.map.overlay.dataprovider.CompositeTilesDataProvider;
import com.belronor.android.framework.map.overlay.dataprovider.ITilesDataProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Layer source combining the data providers of several layer sources.
 */
@SuppressWarnings("WeakerAccess")
class CompositeTileSource extends LayerSource {

    public CompositeTileSource(String id, List<LayerSource> sources) {

        this.id = id;

        // The id is kept as given; a null source list leaves the inherited dataProvider unset.
        if (sources != null) {

            List<ITilesDataProvider> providers = new ArrayList<>();
            for (LayerSource source : sources) {
                providers.add(source.getDataProvider());
            }
            dataProvider = new CompositeTilesDataProvider(providers);
        }
    }
}
