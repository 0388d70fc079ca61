package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/**
 * One object of a geo data overlay, such as a storm cell or a pressure centre. Objects order by
 * compareWith, most important first.
 */
@SuppressWarnings("rawtypes")
public interface GeoObject extends Parcelable, Comparable {

    String getId();

    GeoDataType getDataType();

    LatLng getPosition();

    GeoDataType.OverlaySettings getOverlaySettings();

    int compareWith(GeoObject other);

    boolean isEWSDStormCell();

    EWSDStormCell asEWSDStormCell();

    PressureCenter asPressureCenter();

    GeoOverlayItem createOverlayItem();
}
