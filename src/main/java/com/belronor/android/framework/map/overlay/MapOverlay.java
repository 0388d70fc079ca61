package com.belronor.android.framework.map.overlay;

import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

/**
 * One layer drawn on the map. It follows the map view's lifecycle; what it needs from the map it
 * gets through the controller handed to attach().
 */
public abstract class MapOverlay {

    protected GeoCalloutListener controller;
    private volatile boolean cancelled = true;

    public void attach(GeoCalloutListener controller) {
        this.controller = controller;
    }

    public void onStart() {
        cancelled = false;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
        cancelled = true;
    }

    public void onDestroy() {
        cancelled = true;
        controller = null;
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedState) {
    }

    public void onTouchStarted() {
    }

    public void onTouchEnded() {
    }

    public void onVisibilityChanged(boolean visible) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void setShowPin(boolean show) {
    }

    public LatLng getPinPosition() {
        return null;
    }

    /**
     * True while the overlay is stopped; drawing in progress then gives up.
     */
    public boolean isCancelled() {
        return cancelled;
    }
}
