/*
 * The contract an overlay uses to reach the map view. Through it an overlay gets the map,
 * registers for camera, tap and viewport events, opens or hides the geo callout, reads and sets
 * the pin state, and asks for a redraw.
 */
package com.belronor.android.framework.map.overlay;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;

import java.util.List;

/**
 * What the map view offers its overlays and callouts: the map, overlay listeners, the geo callout
 * and the pin.
 */
public interface GeoCalloutListener {
    GoogleMap getMap();

    /**
     * There is one overload for each listener type, and each has a matching removeOverlayListener
     * overload.
     */
    void addOverlayListener(CameraChangeListener overlayListener);

    void addOverlayListener(MapTapListener overlayListener);

    void addOverlayListener(ViewportListener viewportListener);

    void removeOverlayListener(CameraChangeListener overlayListener);

    void removeOverlayListener(MapTapListener overlayListener);

    void removeOverlayListener(ViewportListener viewportListener);

    void showGeoCallout(List<GeoOverlayItem> overlayItems, LatLng centerPoint);

    void hideGeoCallout(boolean animated);

    void setShowPinEnabled(boolean showPinEnabled);

    /**
     * The location overlay in MapOverlayType reads this before adding its pin, so false keeps the
     * pin off the map.
     */
    boolean isShowPinEnabled();

    void refreshOverlays();

    void onCameraIdleRequested();
}
