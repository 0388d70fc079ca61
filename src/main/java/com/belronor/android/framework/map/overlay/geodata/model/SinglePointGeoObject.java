/*
 * Base for geo objects at one point. It keeps position, data type, id and optional time, and
 * answers the common queries with defaults: not a storm cell, not a pressure centre. Objects order
 * by time. Parcelling writes latitude, longitude, the data type's ordinal, the id, and the time in
 * ms, with -1 when there is no time. The parcel constructor reads these in the same order, and
 * subclasses append their own fields after them.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

import java.util.Date;

/**
 * A geo object at one point, with an id and an optional time.
 */
public abstract class SinglePointGeoObject implements GeoObject {

    private final LatLng position;
    private final GeoDataType dataType;
    private final String id;
    private final Date time;

    protected SinglePointGeoObject(Parcel in) {
        position = new LatLng(in.readDouble(), in.readDouble());
        // The data type travels as its ordinal and is mapped back through GeoDataType.values().
        dataType = GeoDataType.values()[in.readInt()];
        id = in.readString();
        final long millis = in.readLong();
        // Any negative value reads back as null, because -1 is what writeToParcel writes for a
        // missing time.
        time = millis < 0 ? null : new Date(millis);
    }

    protected SinglePointGeoObject(LatLng position, GeoDataType dataType, String id, Date time) {
        this.position = position;
        this.dataType = dataType;
        this.id = id;
        this.time = time;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public GeoDataType getDataType() {
        return dataType;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    public Date getTime() {
        return time;
    }

    @Override
    public GeoDataType.OverlaySettings getOverlaySettings() {
        return dataType.getGeoOverlaySettings();
    }

    /**
     * Newer objects first; a null argument or one without a time orders after this one.
     */
    @Override
    public int compareWith(GeoObject other) {
        // Example: with this at 10:00 and other at 11:00, the result is 11:00.compareTo(10:00) >
        // 0, so this sorts after the newer other. If other is not a SinglePointGeoObject or has no
        // time, the result is -1, or 0 when this has no time either.
        if (!(other instanceof SinglePointGeoObject) || ((SinglePointGeoObject) other).time == null) {
            return time == null ? 0 : -1;
        }
        return time == null ? 1 : ((SinglePointGeoObject) other).time.compareTo(time);
    }

    @Override
    public int compareTo(Object another) {
        // Collections.sort in GeoDataCollection.parse comes through here; an argument that is not
        // a GeoObject throws ClassCastException.
        return compareWith((GeoObject) another);
    }

    @Override
    public boolean isEWSDStormCell() {
        return false;
    }

    @Override
    public EWSDStormCell asEWSDStormCell() {
        return null;
    }

    @Override
    public PressureCenter asPressureCenter() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(position.latitude);
        dest.writeDouble(position.longitude);
        dest.writeInt(dataType.ordinal());
        dest.writeString(id);
        dest.writeLong(time == null ? -1 : time.getTime());
    }
}
