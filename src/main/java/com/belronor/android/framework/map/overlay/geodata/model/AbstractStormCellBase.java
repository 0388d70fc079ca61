/*
 * Base for storm cell geo objects. It adds heading, speed, level and rank to a single-point
 * object, orders cells by severity, and writes its own fields to a Parcel after the parent's.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

import java.util.Date;

abstract class AbstractStormCellBase extends SinglePointGeoObject implements StormCellBase {

    private final float heading;
    private final float speed;
    private final int level;
    private final int rank;

    /**
     * Reads the fields in exactly the order writeToParcel writes them, after the parent's fields,
     * so changing one side means changing the other.
     */
    AbstractStormCellBase(Parcel in) {
        super(in);
        heading = in.readFloat();
        speed = in.readFloat();
        level = in.readInt();
        rank = in.readInt();
    }

    AbstractStormCellBase(LatLng point, GeoDataType dataType, String id, Date timestamp,
                          float heading, float speed, int level, int rank) {
        super(point, dataType, id, timestamp);
        this.heading = heading;
        this.speed = speed;
        this.level = level;
        this.rank = rank;
    }

    /**
     * Higher levels first, then lower ranks, then the newer cell.
     */
    @Override
    public int compareWith(GeoObject o) {
        // Against any other kind of object, or when level and rank are both equal, ordering falls
        // back to the parent's compareWith.
        if (o instanceof AbstractStormCellBase) {
            final AbstractStormCellBase other = (AbstractStormCellBase) o;
            if (level != other.level) {
                // For example, level 3 against level 1 gives -1, so the level 3 cell sorts first.
                return level > other.level ? -1 : 1;
            }
            if (rank != other.rank) {
                // For example, with equal levels and ranks 1 and 2, the rank 1 cell gets -1 and
                // comes first.
                return rank < other.rank ? -1 : 1;
            }
        }
        return super.compareWith(o);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(heading);
        dest.writeFloat(speed);
        dest.writeInt(level);
        dest.writeInt(rank);
    }
}
