/*
 * Camera and layer control contract over Google Maps types: callers move or animate the camera
 * with CameraUpdate, register camera idle and move listeners, pick the displayed layer and map
 * type, and query state such as camera position, zoom and readiness.
 */
package com.belronor.android.framework.map;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.List;

public interface MapController {
    List<MapLayer> getLayers();

    void moveCamera(CameraUpdate cameraUpdate);

    /**
     * The only animation call here that takes an explicit duration; animateCamera takes none.
     */
    void animateCameraWithDuration(CameraUpdate cameraUpdate, int duration, GoogleMap.CancelableCallback cancelableCallback);

    void animateCamera(CameraUpdate cameraUpdate, GoogleMap.CancelableCallback cancelableCallback);

    void setOnCameraIdleListener(GoogleMap.OnCameraIdleListener onCameraIdleListener);

    void setOnCameraMoveListener(GoogleMap.OnCameraMoveListener onCameraMoveListener);

    void selectLayer(MapLayer mapLayer);

    void setAnimationMode(AnimationMode moveToMarkerAnimationMode);

    void setMapType(MapViewType mapViewType);

    void setMyLocationEnabled(boolean compassEnabled);

    MapLayer getSelectedLayer();

    AnimationMode getAnimationMode();

    List<GeoOverlay> getGeoOverlays();

    CameraPosition getCameraPosition();

    GestureControls getGestureControls();

    boolean isReady();

    float getZoom();
}
