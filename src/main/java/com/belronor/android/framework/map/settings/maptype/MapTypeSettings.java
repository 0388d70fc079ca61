/*
 * Write side of the map type choice; listeners registered here receive each new MapViewType
 * through MapTypeChangeListener.
 */
package com.belronor.android.framework.map.settings.maptype;

import com.belronor.android.framework.map.MapViewType;
import com.belronor.android.framework.map.settings.MapSetting;

/**
 * The user's choice of map type (normal, satellite, ...).
 */
public interface MapTypeSettings extends MapSetting {
    void setMapViewType(MapViewType type);

    void addListener(MapTypeChangeListener listener);

    void removeListener(MapTypeChangeListener listener);
}
