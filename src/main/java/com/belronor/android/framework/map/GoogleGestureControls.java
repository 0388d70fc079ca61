/*
 * Maps the GestureControls switches onto a Google Maps UiSettings instance and changes only the
 * wrapped settings object.
 */
package com.belronor.android.framework.map;

import com.google.android.gms.maps.UiSettings;

class GoogleGestureControls implements GestureControls {

    private final UiSettings uiSettings;

    GoogleGestureControls(UiSettings settings) {
        uiSettings = settings;

        // Rotate and tilt gestures, the zoom buttons and the compass are turned off once here; no
        // method turns them back on.
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(false);
    }

    @Override
    public void setMyLocationButtonEnabled(boolean enabled) {
        uiSettings.setMyLocationButtonEnabled(enabled);
    }

    @Override
    public void setAllGesturesEnabled(boolean enabled) {
        // Covers only scroll and zoom gestures; rotate and tilt stay off from the constructor.
        uiSettings.setScrollGesturesEnabled(enabled);
        uiSettings.setZoomGesturesEnabled(enabled);
    }

    @Override
    public void setScrollEnabled(boolean enabled) {
        uiSettings.setScrollGesturesEnabled(enabled);
    }

    @Override
    public void setZoomEnabled(boolean enabled) {
        uiSettings.setZoomGesturesEnabled(enabled);
    }
}
