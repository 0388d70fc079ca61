/*
 * Base overlay item for storm cells, built from a Parcel or from a single-point object, that
 * leaves the icon to each subclass.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;

abstract class AbstractStormCellBaseOverlayItemImpl extends GeoOverlayItem {

    AbstractStormCellBaseOverlayItemImpl(Parcel in) {
        super(in);
    }

    AbstractStormCellBaseOverlayItemImpl(SinglePointGeoObject geoObject) {
        super(geoObject);
    }

    /**
     * Redeclared abstract so that every concrete storm cell item must supply its own icon.
     */
    @Override
    public abstract Drawable getIcon(Context context);
}
