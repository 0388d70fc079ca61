/*
 * Switches for the map's location button and its scroll and zoom gestures.
 */
package com.belronor.android.framework.map;

public interface GestureControls {
    void setMyLocationButtonEnabled(boolean enabled);
    void setAllGesturesEnabled(boolean enabled);
    void setScrollEnabled(boolean enabled);
    void setZoomEnabled(boolean enabled);
}
