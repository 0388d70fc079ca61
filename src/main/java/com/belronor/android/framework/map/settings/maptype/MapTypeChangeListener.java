/*
 * Callback receiving the newly chosen map view type.
 */
package com.belronor.android.framework.map.settings.maptype;

import com.belronor.android.framework.map.MapViewType;

public interface MapTypeChangeListener {
    void onMapTypeChanged(MapViewType mapViewType);
}
