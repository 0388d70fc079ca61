/*
 * Declares the operations each map provider offers, plus three nested types. Two are callbacks:
 * one reports the time of a newly shown frame, and the other hands back a loaded overlay image
 * along with its url. The third is LayerItem, a mutable layer entry whose identity is its key,
 * compared without regard to case, so lists of items can be searched or deduplicated by key with
 * contains, indexOf or hash-based sets.
 */
package com.sydania.news.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;

import com.sydania.news.core.model.weather.LatLng;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.List;

/**
 * Common interface over the map providers built by MapViewFactory. It covers camera movement,
 * overlay layers, state save and restore, and frame animation.
 */
public interface MapView2 {
  ViewGroup createContainer(Context context);
  String getLayerKey(String name, int index);
  List<LayerItem> findLayers(List<String> expand, int type);
  void reset();
  /**
   * Throws when Play services maps cannot be initialised.
   */
  void restoreState(Bundle savedInstanceState) throws GooglePlayServicesNotAvailableException;
  void moveTo(LatLng location);
  void moveToZoom(LatLng location, int zoom);
  void setFrameListener(FrameListener listener);
  void animateCamera(CameraUpdate cameraUpdate, GoogleMap.CancelableCallback callback);
  void setCameraMoveListener(GoogleMap.OnCameraMoveListener listener);
  void getMapAsync(OnMapReadyCallback callback);
  void removeLayer(String layer);
  void loadImage(String url, OverlayImageListener listener);
  void setLayers(List<String> layers);
  void setVisible(boolean visible);
  List<LayerItem> findLayerItems(String layers);
  List<String> expandLayers(List<String> layers, int type);
  void pause();
  void saveState(Bundle outState);
  void setAnimating(boolean animating);
  List<LayerItem> findRadarItems(String layers);
  void startAnimation();
  void setLooping(boolean looping);
  List<LayerItem> findWeatherItems(String layers);
  void stopAnimation();
  void nextFrame();
  void previousFrame();
  void onMapDestroy();
  boolean isPlaying();
  boolean isReady();
  void hideLayers();
  boolean hasData();
  void refresh();
  void zoomIn();
  int getZoom();
  CameraPosition getCameraPosition();
  boolean isLoaded();

  /**
   * Registered through setFrameListener; it receives the time value of each frame the provider
   * moves to.
   */
  interface FrameListener {
    void onFrameChanged(long time);
  }

  /**
   * Layer entry compared by key alone, ignoring case; name, index and enabled play no part in
   * equals.
   */
  class LayerItem {
    private String name;
    private String key;
    private boolean enabled;
    private int index;

    /**
     * Argument order puts index before enabled, unlike the field order.
     */
    public LayerItem(String name, String key, int index, boolean enabled) {
      this.name = name;
      this.key = key;
      this.enabled = enabled;
      this.index = index;
    }

    public void setEnabled(final boolean enabled) {
      this.enabled = enabled;
    }

    /**
     * Items are mutable; toggling changes the shared instance in place.
     */
    public void toggleEnabled() {
      enabled = !enabled;
    }

    public boolean isEnabled() {
      return enabled;
    }

    public String getName() {
      return name;
    }

    public String getKey() {
      return key;
    }

    public int getIndex() {
      return index;
    }

    @Override
    public boolean equals(Object o) {
      // Matches keys with equalsIgnoreCase, so items keyed "Radar" and "RADAR" are equal even if
      // their names, indexes or enabled flags differ.
      return o != null && key.equalsIgnoreCase(((LayerItem) o).key);
    }

    @Override
    public int hashCode() {
      // An empty key leaves h at 0.
      int h = 0;
      for (int i = 0; i < key.length(); i++) {
        // Each character is passed through upper then lower case, so keys that equalsIgnoreCase
        // treats as equal hash alike and hash-based collections keep working. For example, "Ab"
        // and "aB" both become 97 then 31*97+98 = 3105.
        h = 31 * h + Character.toLowerCase(Character.toUpperCase(key.charAt(i)));
      }
      return h;
    }
  }

  interface OverlayImageListener {
    void onImageLoaded(String url, Drawable drawable, boolean addToCache);
  }
}
