package com.belronor.android.framework.map;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.List;

/**
 * Map access for markers, overlays, camera control and listeners, using Google Maps types for
 * updates and callbacks.
 */
public interface MapController {
    List<MapLayer> getMarkers();

    void moveCamera2(CameraUpdate cameraUpdate);

    void animateCameraWithDuration(CameraUpdate cameraUpdate, int duration, GoogleMap.CancelableCallback cancelableCallback);

    void animateCamera2(CameraUpdate cameraUpdate, GoogleMap.CancelableCallback cancelableCallback);

    void setOnCameraIdleListener(GoogleMap.OnCameraIdleListener onCameraIdleListener);

    void setOnCameraMoveListener(GoogleMap.OnCameraMoveListener onCameraMoveListener);

    void selectMarker(MapLayer mapLayer);

    void setInfoWindowAdapter(AnimationMode moveToMarkerAnimationMode);

    void setOnMapClickListener(MapViewType mapViewType);

    void setCompassEnabled(boolean compassEnabled);

    MapLayer getSelectedMarker();

    AnimationMode getInfoWindowAdapter();

    List<OverlayMarker> getOverlays();

    CameraPosition getCameraPosition2();

    GestureControls getProjection2();

    boolean isReady();

    float getZoom();
}
