/*
 * Holds a storm cell that adds a category and an intensity to the shared storm-cell fields, and
 * can be written to and rebuilt from a Parcel. The Parcel constructor reads the base fields first,
 * then category, then intensity, which is the order writeToParcel writes them. Comparison puts
 * higher categories first and falls back to the base ordering on ties or against other object
 * kinds. createOverlayItem wraps the cell in an overlay item whose drawer colour and icon both
 * depend on the category.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

import java.util.Date;

/**
 * Internal implementation of {@link com.belronor.android.framework.map.overlay.geodata.model.EWSDStormCell}.
 */
class EWSDStormCellImpl extends AbstractStormCellBase implements EWSDStormCell {

    /**
     * Android uses this through CREATOR to rebuild cells from a Parcel; the array method returns
     * an array of nulls of the requested size.
     */
    private static class CellCreator implements Parcelable.Creator<EWSDStormCell> {

        @Override
        public EWSDStormCell createFromParcel(Parcel source) {
            return newCell(source);
        }

        @Override
        public EWSDStormCell[] newArray(int size) {
            return newCellArray(size);
        }

        public EWSDStormCell newCell(Parcel in) {
            return new EWSDStormCellImpl(in);
        }

        public EWSDStormCell [] newCellArray(int size) {
            return new EWSDStormCell[size];
        }

    }

    public static final Parcelable.Creator<EWSDStormCell> CREATOR = new CellCreator();

    private final int category;
    private final int intensity;

    /**
     * The order of reads must match writeToParcel exactly, or category and intensity would receive
     * each other's values.
     */
    private EWSDStormCellImpl(Parcel in) {
        super(in);

        category = in.readInt();
        intensity = in.readInt();
    }

    EWSDStormCellImpl(LatLng point,
                      GeoDataType dataType,
                      String id,
                      Date timestamp,
                      float heading,
                      float speed,
                      int level,
                      int rank,
                      int category,
                      int intensity) {
        super(point, dataType, id, timestamp, heading, speed, level, rank);

        this.category = category;
        this.intensity = intensity;
    }

    @Override
    public boolean isEWSDStormCell() {
        return true;
    }

    @Override
    public int getCategory() {
        return category;
    }

    @Override
    public GeoOverlayItem createOverlayItem() {
        return new EWSDStormCellOverlayItemImpl(this);
    }

    @Override
    public EWSDStormCell asEWSDStormCell() {
        return this;
    }

    /**
     * A null argument makes this cell compare as greater (1). Between two cells, category 4
     * against category 2 returns -1, so the category 4 cell sorts first in ascending order.
     */
    @Override
    public int compareWith(GeoObject o) {
        if (o == null) {
            return 1;
        } else if (o.isEWSDStormCell()) {
            // Higher categories are ordered first
            final int otherCategory = o.asEWSDStormCell().getCategory();

            if (category < otherCategory) {
                return 1;
            } else if (category > otherCategory) {
                return -1;
            } else {
                return super.compareWith(o);
            }
        } else {
            return super.compareWith(o);
        }
    }

    /**
     * The cast throws ClassCastException if the argument is not a GeoObject.
     */
    @Override
    public int compareTo(Object another) {
        return compareWith((GeoObject) another);
    }

    /**
     * The base fields are written first so the Parcel constructor can read them back through
     * super(in) before category and intensity.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(category);
        dest.writeInt(intensity);
    }

}
