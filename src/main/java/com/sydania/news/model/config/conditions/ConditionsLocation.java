/*
 * A weather location model that Gson fills from config JSON and that Android can pass in a Parcel.
 * Every constructor that takes no Parcel sets the altitude to 55000. Equality and hashing use the
 * name alone, so two entries with the same name count as one location in sets and lists.
 */
package com.sydania.news.model.config.conditions;

import android.os.Parcel;
import android.os.Parcelable;

import com.sydania.news.core.model.weather.LatLng;
import com.google.gson.annotations.SerializedName;

public final class ConditionsLocation implements Parcelable {
    @SerializedName("name")
    public String name;

    @SerializedName("altitude")
    public double altitude;

    @SerializedName("centerPoint")
    public LatLng centerPoint;

    public String postalCode;

    public boolean isManual;

    public boolean isAutoSelected;

    public boolean isUserAdded;

    public boolean isDefaultLocation;

    @SerializedName("dailyForecastCount")
    public int dailyForecastCount;

    @SerializedName("videoWeatherReportUrl")
    public String videoWeatherReportUrl;

    @SerializedName("todaysForecastUrl")
    public String todaysForecastUrl;

    public ConditionsLocation() {
        altitude = 55000d;
        isUserAdded = false;
    }

    public ConditionsLocation(String name) {
        this.name = name;
        this.altitude = 55000d;
        this.postalCode = null;
        isUserAdded = false;
    }

    /**
     * isUserAdded is the only flag this constructor sets. The other flags stay false.
     */
    public ConditionsLocation(String name, Float latitude, Float longitude, boolean isUserAdded) {
        this.name = name;
        this.altitude = 55000d;
        this.postalCode = null;
        this.centerPoint = new LatLng(latitude, longitude);
        this.isUserAdded = isUserAdded;
    }

    public void setCenterPoint(LatLng latLng) {
        this.centerPoint = latLng;
    }

    /**
     * Reads in exactly the order writeToParcel writes. postalCode, isManual, isUserAdded and
     * dailyForecastCount are not in the parcel, so a copy made this way has them at null, false,
     * false and 0. Its altitude comes from the parcel rather than from the 55000 default.
     */
    private void readFromParcel(Parcel in) {
        this.name = in.readString();
        this.videoWeatherReportUrl = in.readString();
        this.todaysForecastUrl = in.readString();
        this.altitude = in.readDouble();
        this.centerPoint = in.readParcelable(LatLng.class.getClassLoader());
        this.isDefaultLocation = in.readInt() == 1;
        this.isAutoSelected = in.readInt() == 1;
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * A Parcel carries no field names, so any field added here must be read at the same position
     * in readFromParcel. Booleans go as 1 or 0 ints.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(videoWeatherReportUrl);
        dest.writeString(todaysForecastUrl);
        dest.writeDouble(altitude);
        dest.writeParcelable(centerPoint, flags);
        dest.writeInt(isDefaultLocation ? 1 : 0);
        dest.writeInt(isAutoSelected ? 1 : 0);
    }

    public ConditionsLocation(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<ConditionsLocation> CREATOR
            = new Parcelable.Creator<ConditionsLocation>() {

        public ConditionsLocation createFromParcel(Parcel in) {
            return new ConditionsLocation(in);
        }

        public ConditionsLocation[] newArray(int size) {
            return new ConditionsLocation[size];
        }
    };

    /**
     * name must be set before hashing or comparing, because both methods call into it directly.
     * Hashing by name alone matches equals, which compares names only.
     */
    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override public boolean equals(Object o) {
        return o != null && o instanceof ConditionsLocation && ((ConditionsLocation) o).name.equals(this.name);
    }
}
