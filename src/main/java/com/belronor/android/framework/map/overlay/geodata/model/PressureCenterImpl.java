package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

import java.util.Date;

/**
 * Holds a parsed pressure centre: the point data lives in SinglePointGeoObject, and this class
 * adds pressure and a HIGH/LOW type. It parcels by writing the base fields, then the pressure,
 * then the type's ordinal, and CREATOR reads them back in that same order. It also makes its own
 * overlay item.
 */
class PressureCenterImpl extends SinglePointGeoObject implements PressureCenter {

    public static final Parcelable.Creator<PressureCenterImpl> CREATOR = new Parcelable.Creator<PressureCenterImpl>() {
        @Override
        public PressureCenterImpl createFromParcel(Parcel source) {
            return new PressureCenterImpl(source);
        }

        @Override
        public PressureCenterImpl[] newArray(int size) {
            return new PressureCenterImpl[size];
        }
    };

    private final float pressure;
    private final Type type;

    private PressureCenterImpl(Parcel in) {
        super(in);
        pressure = in.readFloat();
        // The type travels as its ordinal, so reordering or inserting Type constants would map a
        // written ordinal to a different constant.
        type = Type.values()[in.readInt()];
    }

    PressureCenterImpl(LatLng position, GeoDataType dataType, String id, Date validTime, float pressure, Type type) {
        super(position, dataType, id, validTime);
        this.pressure = pressure;
        this.type = type;
    }

    @Override
    public float getPressure() {
        return pressure;
    }

    @Override
    public Date getValidTime() {
        // The valid time is the base object's time, which is null when the source gave no time.
        return getTime();
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public PressureCenter asPressureCenter() {
        return this;
    }

    @Override
    public GeoOverlayItem createOverlayItem() {
        return new PressureCenterOverlayItemImpl(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields must be written first to match the parcel constructor, which reads them
        // through super(in) before its own fields.
        super.writeToParcel(dest, flags);
        dest.writeFloat(pressure);
        dest.writeInt(type.ordinal());
    }
}
