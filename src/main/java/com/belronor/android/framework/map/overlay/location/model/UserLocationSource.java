package com.belronor.android.framework.map.overlay.location.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * The user's location as the host app knows it; null while unknown.
 */
public interface UserLocationSource {
    LatLng getLocation();
}
