/*
 * Abstract base for map items drawn as a short text: subclasses must supply the text, a region
 * matcher, whether a callout exists and the callout text. An item is built either from a parcel or
 * from a pressure centre.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.os.Parcel;

import com.belronor.android.framework.map.settings.MapSettings;

/**
 * An item shown on the map as a short text.
 */
abstract class AbstractTextGeoOverlayItem extends GeoOverlayItem {

    AbstractTextGeoOverlayItem(Parcel in) {
        super(in);
    }

    AbstractTextGeoOverlayItem(PressureCenter geoObject) {
        super(geoObject);
    }

    /**
     * Redeclared abstract so each text item must pick its own matcher instead of inheriting the
     * base's null.
     */
    @Override
    protected abstract GeoOverlayItemRegionMatcher getRegionMatcher();

    @Override
    public abstract String getText();

    public abstract boolean hasCallout();

    @Override
    public abstract String getCalloutText(MapSettings mapSettings, Context context);
}
