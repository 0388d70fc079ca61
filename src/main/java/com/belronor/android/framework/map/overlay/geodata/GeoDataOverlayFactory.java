package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;

import com.belronor.android.framework.map.settings.MapSettings;
import com.belronor.android.framework.map.settings.traffic.TrafficSettings;

public class GeoDataOverlayFactory {

    /**
     * The objects come from the layer tiles URL of the configuration.
     */
    public static GeoDataOverlay create(Context context, MapSettings settings) {
        return new GeoDataOverlay(context, settings, settings.getSetting(TrafficSettings.class).getTilesUrl());
    }
}
