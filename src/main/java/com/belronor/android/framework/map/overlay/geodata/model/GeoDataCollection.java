package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The objects of one load of a geo data overlay, most important first.
 */
public class GeoDataCollection {

    private final List<GeoObject> objects;

    private GeoDataCollection(List<GeoObject> objects) {
        this.objects = objects;
    }

    /**
     * Reads a JSON array of objects of the given type. Each has id, lat, lon and time (ms, may be
     * missing); storm cells add heading, speed, level, rank, category and intensity, pressure
     * centres pressure and type (HIGH or LOW). A type without a model gives no objects.
     */
    @SuppressWarnings("unchecked")
    public static GeoDataCollection parse(GeoDataType type, String json) throws JSONException {
        final JSONArray array = new JSONArray(json);
        final List<GeoObject> objects = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            final JSONObject object = array.getJSONObject(i);
            final LatLng position = new LatLng(object.getDouble("lat"), object.getDouble("lon"));
            final String id = object.getString("id");
            final Date time = object.has("time") ? new Date(object.getLong("time")) : null;
            switch (type) {
                case STORM_CELLS:
                    objects.add(new EWSDStormCellImpl(position, type, id, time,
                            (float) object.optDouble("heading", 0), (float) object.optDouble("speed", 0),
                            object.optInt("level"), object.optInt("rank"), object.getInt("category"), object.optInt("intensity")));
                    break;
                case PRESSURE_CENTERS:
                    objects.add(new PressureCenterImpl(position, type, id, time, (float) object.getDouble("pressure"),
                            PressureCenter.Type.valueOf(object.getString("type"))));
                    break;
                default:
                    break;
            }
        }
        Collections.sort(objects);
        return new GeoDataCollection(objects);
    }

    public List<GeoOverlayItem> createOverlayItems() {
        final List<GeoOverlayItem> items = new ArrayList<>(objects.size());
        for (GeoObject object : objects) {
            items.add(object.createOverlayItem());
        }
        return items;
    }
}
