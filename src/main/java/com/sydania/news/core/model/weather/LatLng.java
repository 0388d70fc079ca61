/*
 * Holds a latitude and longitude pair that can be compared, hashed, written to JSON under the Gson
 * names and passed between Android components as a Parcel.
 */
package com.sydania.news.core.model.weather;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A point in degrees. A value type: equal coordinates make equal points, so it can key the weather
 * caches.
 */
public final class LatLng implements Parcelable {
    @SerializedName("latitude")
    public final double latitude;

    @SerializedName("longitude")
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override public boolean equals(Object o) {
        if (!(o instanceof LatLng)) {
            return false;
        }
        LatLng other = (LatLng) o;
        // Double.compare, unlike ==, makes NaN equal to NaN and tells 0.0 from -0.0, which keeps
        // equals in line with the hash from Double.hashCode.
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
    }

    @Override public int hashCode() {
        return 31 * Double.valueOf(latitude).hashCode() + Double.valueOf(longitude).hashCode();
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Parcelable.Creator<LatLng> CREATOR = new Parcelable.Creator<LatLng>() {

        public LatLng createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first double read becomes the
            // latitude, in the same order writeToParcel wrote them.
            return new LatLng(in.readDouble(), in.readDouble());
        }

        @Override public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
    };
}
