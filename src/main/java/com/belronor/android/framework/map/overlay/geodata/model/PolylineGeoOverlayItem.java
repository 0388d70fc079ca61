package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PathEffect;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

import java.util.List;

/**
 * An item drawn as one or more lines, such as a weather front.
 */
public interface PolylineGeoOverlayItem {
    GeoDataType getSettings();

    List<List<LatLng>> getPolylines();

    int getLineColor(Context context);

    float getLineWidth(Resources resources);

    PathEffect getPathEffect();
}
