/*
 * Holds the map view type: the parsed defaults per index, the default chosen for this holder, and
 * the user's choice kept in shared preferences. getMapViewType returns the stored choice or else
 * the default, and setMapViewType pushes changes to the registered listeners.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.settings.MapSettings;
import com.belronor.android.framework.map.settings.maptype.MapTypeChangeListener;
import com.belronor.android.framework.map.settings.maptype.MapTypeSettings;

import java.util.LinkedHashSet;
import java.util.Set;

public class MapViewTypeSettings extends BaseSettings implements MapTypeSettings {

    private final String typeKey;

    /**
     * Stays HYBRID until setDefaultMapViewType picks one from the parsed types.
     */
    private MapViewType defaultType = MapViewType.HYBRID;
    private MapViewType currentType = MapViewType.HYBRID;

    private final SparseArray<MapViewType> typesByIndex = new SparseArray<MapViewType>();
    private final Set<MapTypeChangeListener> listeners = new LinkedHashSet<MapTypeChangeListener>();

    MapViewTypeSettings(Context context, MapSettings settings, SharedPreferences preferences) {
        super(context, settings, preferences);

        typeKey = this.context.getString(R.string.map_view_type);
    }

    private void notifyListeners(MapViewType type) {
        if (listeners != null) {
            synchronized (listeners) {
                for (MapTypeChangeListener listener : listeners) {
                    listener.onMapTypeChanged(type);
                }
            }
        }
    }

    void setDefaultMapViewType(int index, int defaultIndex) {
        // Tries index, then defaultIndex, then HYBRID. With only index 1 set to SATELLITE, (2, 1)
        // gives SATELLITE and (2, 3) gives HYBRID.
        defaultType = typesByIndex.get(index, typesByIndex.get(defaultIndex, MapViewType.HYBRID));
    }

    @Override
    public void setMapViewType(MapViewType type) {
        currentType = type;
        // Null clears the stored choice, so getMapViewType returns the default again; listeners
        // are not notified in that case.
        if (type == null) {
            preferences.edit().remove(typeKey).apply();
        } else {
            preferences.edit().putString(typeKey, type.name()).apply();
            notifyListeners(type);
        }
    }

    void putMapViewType(MapViewType type, int index) {
        typesByIndex.put(index, type);
    }

    @Override
    public void addListener(MapTypeChangeListener listener) {
        if (listeners != null) {
            synchronized (listeners) {
                // A new listener is told the current type at once; adding the same listener again
                // does nothing.
                final boolean changed = listeners.add(listener);
                if (changed) {
                    listener.onMapTypeChanged(getMapViewType());
                }
            }
        }
    }

    public MapViewType getMapViewType() {
        // Preferences are read on every call, so a value written by setMapViewType is seen at
        // once; a stored name that cannot be parsed yields NORMAL.
        final String typeName = preferences.getString(typeKey, null);
        currentType = defaultType;
        if (!TextUtils.isEmpty(typeName)) {
            currentType = MapViewType.fromString(typeName);
        }
        return currentType;
    }

    @Override
    public void removeListener(MapTypeChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public ElementConfigurator getConfigurator() {
        // Each call returns a new parser that writes into this object's per-index map.
        return new MapViewTypeParser(this);
    }
}
