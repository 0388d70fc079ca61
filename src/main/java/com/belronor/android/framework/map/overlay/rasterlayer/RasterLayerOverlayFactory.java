package com.belronor.android.framework.map.overlay.rasterlayer;

import android.content.Context;

import com.belronor.android.framework.map.settings.MapSettings;
import com.belronor.android.framework.map.settings.traffic.TrafficSettings;

public class RasterLayerOverlayFactory {

    /**
     * The frames come from the layer tiles URL of the configuration.
     */
    public static RasterLayerOverlay create(Context context, MapSettings settings) {
        return new RasterLayerOverlay(settings, new UrlTileSourceLoader(settings.getSetting(TrafficSettings.class).getTilesUrl()));
    }
}
