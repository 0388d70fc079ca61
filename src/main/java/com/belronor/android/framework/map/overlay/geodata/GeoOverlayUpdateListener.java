package com.belronor.android.framework.map.overlay.geodata;

import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;

/**
 * Told of each load of a geo data overlay, by its type and overlay id.
 */
public interface GeoOverlayUpdateListener {
    void onGeoOverlayUpdateStarted(GeoDataType type, String overlayIdentifier);

    void onGeoOverlayUpdated(GeoDataType type, String overlayIdentifier, GeoDataCollection collection);

    void onGeoOverlayUpdateFailed(GeoDataType type, String overlayIdentifier);
}
