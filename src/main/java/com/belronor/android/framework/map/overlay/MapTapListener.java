package com.belronor.android.framework.map.overlay;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public interface MapTapListener {
    /**
     * True when the tap was handled; later listeners are then not asked.
     */
    boolean onMapTap(LatLng position, LatLngBounds hitBox);
}
