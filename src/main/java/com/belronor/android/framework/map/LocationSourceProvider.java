package com.belronor.android.framework.map;

import com.belronor.android.framework.map.overlay.location.model.UserLocationSource;

/**
 * Implemented by a host Context or Application that hands the map its user location.
 */
public interface LocationSourceProvider {
    UserLocationSource getLocationSource();
}
