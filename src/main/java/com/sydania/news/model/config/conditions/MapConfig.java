/*
 * Map display settings for a weather block, read from config JSON, passed between components as a
 * Parcelable and kept across runs in preferences. save and load use a smaller field set (type,
 * mapType, defaultLayer, defaultOverlays) than the Parcelable methods, which also carry showAds
 * and adTargets. The stored form is a marshalled Parcel encoded as Base64 under a key built from
 * type. The static getters resolve localized layer names from app resources once and then reuse
 * them.
 */
package com.sydania.news.model.config.conditions;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.sydania.news.R;
import com.sydania.news.App;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.util.Prefs;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class MapConfig implements Parcelable {
    @SerializedName("type")
    public int type;

    @SerializedName("mapType")
    public String mapType = "Normal";

    @SerializedName("showAds")
    public boolean showAds;

    @SerializedName("defaultLayer")
    public String defaultLayer;

    @SerializedName("defaultOverlays")
    public List<String> defaultOverlays;

    @SerializedName("adTargets")
    public List<Advertising.AdTarget> adTargets = new ArrayList<>();

    /**
     * Returns null for both a null and an empty target list.
     */
    public Advertising.AdTarget getFirstAdTarget() {
        return adTargets != null && adTargets.size() > 0 ? adTargets.get(0) : null;
    }

    /**
     * Without force, only the first save for a type is kept: if the key already exists, nothing is
     * written. The bytes are taken from the Parcel before it is recycled, because a recycled
     * Parcel must not be read again.
     */
    public void save(boolean force) {
        String key = getPreferenceKey();
        boolean hasKey = Prefs.hasKey(key);
        if (force || !hasKey) {
            Parcel p = Parcel.obtain();
            writeFields(p);
            byte[] data = p.marshall();
            p.recycle();

            Prefs.putString(key, Base64.encodeToString(data, Base64.DEFAULT));
        }
    }

    /**
     * Overwrites the four stored fields in place and returns this, so it can be chained after
     * construction. With nothing stored, the object comes back unchanged. readFields also replaces
     * type with the stored value, which matches the key it was loaded from.
     */
    public MapConfig load() {
        String prefValue = Prefs.getString(getPreferenceKey(), null);
        if (prefValue != null) {
            byte[] data = Base64.decode(prefValue, Base64.DEFAULT);
            Parcel p = Parcel.obtain();
            p.unmarshall(data, 0, data.length);
            // unmarshall leaves the read position at the end of the data, so it must be reset to
            // zero before any field is read.
            p.setDataPosition(0);
            readFields(p);
            p.recycle();
        }
        return this;
    }

    /**
     * One key per map type, e.g. type 2 gives map_config_2, so configs of different types never
     * overwrite each other.
     */
    private String getPreferenceKey() {
        return String.format("map_config_%s", type);
    }

    public MapConfig() {}

    public MapConfig(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<MapConfig> CREATOR = new Parcelable.Creator<MapConfig>() {

        public MapConfig createFromParcel(Parcel in) {
            return new MapConfig(in);
        }

        @Override public MapConfig[] newArray(int size) {
            return new MapConfig[size];
        }
    };

    /**
     * The order here must match readFields field by field, because the stored bytes carry no
     * names.
     */
    private void writeFields(Parcel dest) {
        dest.writeInt(type);
        dest.writeString(mapType);
        dest.writeString(defaultLayer);
        dest.writeStringList(defaultOverlays);
    }

    private void readFields(Parcel in) {
        this.type = in.readInt();
        this.mapType = in.readString();
        this.defaultLayer = in.readString();
        this.defaultOverlays = new ArrayList<>();
        in.readStringList(this.defaultOverlays);
    }

    /**
     * Mirrors the order in writeToParcel: type, mapType, showAds as 1 or 0, defaultLayer, the
     * overlays, then the ad targets built with AdTarget.CREATOR.
     */
    private void readFromParcel(Parcel in) {
        this.type = in.readInt();
        this.mapType = in.readString();
        this.showAds = in.readInt() == 1;
        this.defaultLayer = in.readString();
        this.defaultOverlays = new ArrayList<>();
        in.readStringList(this.defaultOverlays);
        this.adTargets = new ArrayList<>();
        in.readTypedList(adTargets, Advertising.AdTarget.CREATOR);
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(type);
        dest.writeString(mapType);
        dest.writeInt(showAds ? 1 : 0);
        dest.writeString(defaultLayer);
        dest.writeStringList(defaultOverlays);
        dest.writeTypedList(adTargets);
    }

    /**
     * Cached after the first lookup. Each layer getter below follows the same lazy pattern and
     * needs the app context to exist when it is first called.
     */
    private static String trafficLayerName;

    public static String getTrafficLayer() {
        if (trafficLayerName == null) {
            trafficLayerName = App.getAppContext().getString(R.string.frn_map_layer_traffic);
        }
        return trafficLayerName;
    }

    private static String radarLayerName;

    public static String getRadarLayer() {
        if (radarLayerName == null) {
            radarLayerName = App.getAppContext().getString(R.string.frn_map_layer_radar);
        }
        return radarLayerName;
    }

    private static String radarPrecipitationLayerName;

    public static String getRadarPrecipitationLayer() {
        if (radarPrecipitationLayerName == null) {
            radarPrecipitationLayerName = App.getAppContext().getString(R.string.frn_map_layer_radar_precipitation);
        }
        return radarPrecipitationLayerName;
    }

    private static String radarAndSatelliteLayerName;

    public static String getRadarAndSatelliteLayer() {
        if (radarAndSatelliteLayerName == null) {
            radarAndSatelliteLayerName = App.getAppContext().getString(R.string.frn_map_layer_radar_and_satellite);
        }
        return radarAndSatelliteLayerName;
    }

    private static String satelliteCloudsLayerName;

    public static String getSatelliteCloudsLayer() {
        if (satelliteCloudsLayerName == null) {
            satelliteCloudsLayerName = App.getAppContext().getString(R.string.frn_map_layer_satellite_clouds);
        }
        return satelliteCloudsLayerName;
    }
}
