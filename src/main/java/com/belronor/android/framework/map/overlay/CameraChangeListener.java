/*
 * Callback through which the map view hands overlays each new camera snapshot.
 */
package com.belronor.android.framework.map.overlay;

public interface CameraChangeListener {
    void onCameraChanged(CameraSnapshot camera);
}
