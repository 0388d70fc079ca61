/*
 * Adapts the map framework's WsiMapView to the MapView2 interface. createContainer stores the
 * Context and builds the view from the "wsi" provider's sdkKey. restoreState then sets memberId
 * and mapId as credentials and calls onCreate, and previousFrame or nextFrame tear the view down.
 * Layer work goes through the view's MapController: loadImage selects a MapLayer by key and
 * reports its drawable, and applyLayer fills analyticsNames from the controller's layers, which
 * getLayerKey reads for any type other than 1. refresh installs a WsiDelegate that passes frame
 * timestamps to the FrameListener, and zoomIn removes it.
 */
package com.sydania.news.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.sydania.news.R;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.model.config.conditions.MapConfig;
import com.sydania.news.model.config.conditions.ProviderKeys;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.belronor.android.framework.map.AnimationMode;
import com.belronor.android.framework.map.GeoCalloutView;
import com.belronor.android.framework.map.GeoOverlay;
import com.belronor.android.framework.map.MapController;
import com.belronor.android.framework.map.MapEventListener;
import com.belronor.android.framework.map.MapLayer;
import com.belronor.android.framework.map.MapViewType;
import com.belronor.android.framework.map.TimeDirection;
import com.belronor.android.framework.map.WsiMapView;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerUpdateResult;
import com.belronor.android.framework.map.settings.sweep.LayerSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Map provider backed by the WSI SDK view WsiMapView. Apart from the lifecycle forwards, most methods
 * dereference wsiMap without a check, so createContainer must have succeeded and previousFrame
 * must not have run since.
 */
public class WsiMapProvider implements MapView2 {
    private Context context;
    private WsiMapView wsiMap;
    private FrameListener timeListener;
    /**
     * Maps each layer key to an analytics name. applyLayer fills it only while it is empty, and
     * getLayerKey returns "unknown" for types other than 1 until it has been filled.
     */
    private HashMap<String, String> analyticsNames = new HashMap<>();

    @Override
    public void restoreState(Bundle savedInstanceState) throws GooglePlayServicesNotAvailableException {
        // wsiMap must already exist. Without a "wsi" provider, neither the credentials nor
        // onCreate are applied.
        ProviderKeys config = AppConfigManager.getInstance().getCurrentConfig().findConditionsProvider("wsi");
        if (config != null) {
            String cusId = config.memberId;
            String mapId = config.mapId;
            wsiMap.setCredentials(cusId, mapId);
            wsiMap.onCreate(savedInstanceState);
        }
    }

    /**
     * reset, pause, startAnimation, stopAnimation, saveState and onMapDestroy forward onStart,
     * onResume, onPause, onStop, onSaveInstanceState and onLowMemory. Each is a no-op once wsiMap
     * is null.
     */
    @Override
    public void reset() {
        if (wsiMap != null) {
            wsiMap.onStart();
        }
    }

    @Override
    public void pause() {
        if (wsiMap != null) {
            wsiMap.onResume();
        }
    }

    @Override
    public void startAnimation() {
        if (wsiMap != null) {
            wsiMap.onPause();
        }
    }

    @Override
    public void stopAnimation() {
        if (wsiMap != null) {
            wsiMap.onStop();
        }
    }

    @Override
    public void saveState(Bundle outState) {
        if (wsiMap != null) {
            wsiMap.onSaveInstanceState(outState);
        }
    }

    @Override
    public void previousFrame() {
        if (wsiMap != null) {
            // The delegate is cleared before onDestroy() so no frame callbacks reach timeListener during
            // teardown. Nulling wsiMap then lets createContainer build a fresh one.
            wsiMap.setDelegate(null);
            wsiMap.onDestroy();
            wsiMap = null;
        }
    }

    @Override
    public void nextFrame() {
        // Runs the same teardown as previousFrame.
        previousFrame();
    }

    @Override
    public void onMapDestroy() {
        if (wsiMap != null) {
            wsiMap.onLowMemory();
        }
    }

    @Override
    public boolean isPlaying() {
        // False after teardown and until the framework reports the map ready.
        return wsiMap != null && wsiMap.isMapReady();
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public boolean isReady() {
        // Checks configuration only. memberId and mapId, the same pair restoreState sets as
        // credentials, must both be non-empty.
        boolean result = false;

        ProviderKeys config = AppConfigManager.getInstance().getCurrentConfig().findConditionsProvider("wsi");
        if (config != null) {
            String apiKey = config.memberId;
            String mapId = config.mapId;
            if (!TextUtils.isEmpty(apiKey) && !TextUtils.isEmpty(mapId)) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public void getMapAsync(OnMapReadyCallback callback) {
        // Hands the callback straight to the view; no map reference is kept here.
        wsiMap.setOnMapReadyCallback(callback);
    }

    @Override
    public void setVisible(boolean enabled) {
        // setVisible toggles the my-location button, setAnimating toggles scrolling and setLooping
        // toggles zooming, all through the view's gesture controls.
        wsiMap.getWSIMap().getGestureControls().setMyLocationButtonEnabled(enabled);
    }

    @Override
    public void setAnimating(boolean enabled) {
        wsiMap.getWSIMap().getGestureControls().setScrollEnabled(enabled);
    }

    @Override
    public void setLooping(boolean enabled) {
        wsiMap.getWSIMap().getGestureControls().setZoomEnabled(enabled);
    }

    @Override
    public void loadImage(String name, OverlayImageListener listener) {
        // Selects the first MapLayer whose key equals name exactly, with case. It reports that
        // key, a drawable taken from getPriority() as a resource id with -1 meaning none, and
        // whether the layer supports LOOPING. An unmatched name selects nothing and never calls
        // the listener.
        MapController mapController = wsiMap.getWSIMap();
        List<MapLayer> markers = mapController.getLayers();

        for (int i = 0, itemsCount = markers.size(); i < itemsCount; i++) {
            MapLayer mapLayer = markers.get(i);

            if (mapLayer.getKey().equals(name)) {
                mapController.selectLayer(mapLayer);
                Drawable drawable = null;
                int resId = mapLayer.getPriority();
                if (resId != -1) {
                    //noinspection deprecation
                    drawable = context.getResources().getDrawable(resId);
                }
                boolean looping = mapLayer.supportsMode(AnimationMode.LOOPING);
                if (listener != null) {
                    listener.onImageLoaded(mapLayer.getKey(), drawable, looping);
                }
                break;
            }
        }
        // Runs on every call, but it builds analyticsNames only the first time, while the map is
        // empty.
        applyLayer();
    }

    @Override
    public void removeLayer(String name) {
        // The base map type comes from MapViewType.fromString applied to name.
        MapViewType mapViewType = MapViewType.fromString(name);
        wsiMap.getWSIMap().setMapType(mapViewType);
    }

    @Override
    public void setCameraMoveListener(GoogleMap.OnCameraMoveListener listener) {
        final GoogleMap.OnCameraMoveListener moveListener = listener;

        // The wrapper lets a null listener be passed without failing on camera moves.
        wsiMap.getWSIMap().setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                if (moveListener != null) {
                    moveListener.onCameraMove();
                }
            }
        });
    }

    @Override
    public void moveTo(LatLng position) {
        MapController mapController = wsiMap.getWSIMap();
        List<GeoOverlay> overlays = mapController.getGeoOverlays();
        for (GeoOverlay marker : overlays) {
            // Only overlays whose isActive() is true are moved.
            if (marker.isActive()) {
                // A new Maps LatLng is built for each active overlay, and 50.0 is passed unchanged
                // as the second argument of setLocation.
                com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(position.latitude, position.longitude);
                marker.setLocation(latLng, 50.0);
            }
        }
    }

    @Override
    public void setLayers(List<String> names) {
        MapController mapController = wsiMap.getWSIMap();
        List<GeoOverlay> overlays = mapController.getGeoOverlays();
        // Brings every overlay in line with the list: exact name matches are enabled and all
        // others disabled, so an empty list disables every overlay.
        for (int i = 0, itemsCount = overlays.size(); i < itemsCount; i++) {
            GeoOverlay marker = overlays.get(i);
            if (names.contains(marker.getName())) {
                marker.enable();
            } else {
                marker.disable();
            }
        }
    }

    @Override
    public void setFrameListener(FrameListener listener) {
        timeListener = listener;
    }

    @Override
    public void moveToZoom(LatLng position, int zoom) {
        // Moves without animation, converting the app's LatLng to the Maps model type.
        com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(position.latitude, position.longitude);
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
        wsiMap.getWSIMap().moveCamera(update);
    }

    @Override
    public void animateCamera(CameraUpdate cameraUpdate, GoogleMap.CancelableCallback callback) {
        wsiMap.getWSIMap().animateCamera(cameraUpdate, callback);
    }

    @Override
    public void hideLayers() {
        // Shows the my-location layer while turning off every gesture.
        wsiMap.getWSIMap().setMyLocationEnabled(true);
        wsiMap.getWSIMap().getGestureControls().setAllGesturesEnabled(false);
    }

    @Override
    public boolean hasData() {
        // Derived from the animation mode: true only while it is LOOPING, for example after
        // refresh.
        return wsiMap.getWSIMap().getAnimationMode() == AnimationMode.LOOPING;
    }

    @Override
    public void refresh() {
        // Installs a new WsiDelegate on each call, replacing the previous one, so frame changes
        // start reaching timeListener.
        wsiMap.getWSIMap().setAnimationMode(AnimationMode.LOOPING);
        wsiMap.setDelegate(new WsiDelegate());
    }

    @Override
    public void zoomIn() {
        // STATIC is applied only when isMapReady() is true, but the delegate is cleared either way.
        if (wsiMap.isMapReady()) {
            wsiMap.getWSIMap().setAnimationMode(AnimationMode.STATIC);
        }
        // With no delegate, WsiDelegate.onFrameChanged no longer runs, so timeListener stops
        // receiving timestamps.
        wsiMap.setDelegate(null);
    }

    @Override
    public List<LayerItem> findLayerItems(String idName) {
        // Pairs frn_layers names with frn_layer_values ids by index, so the ids array must be at
        // least as long. An item is active on an exact id match.
        Resources res = context.getResources();
        String[] names = res.getStringArray(R.array.frn_layers);
        String[] ids = res.getStringArray(R.array.frn_layer_values);
        int count = names.length;
        List<LayerItem> items = new ArrayList<>(count);

        int type = 1;
        for (int i = 0; i < count; i++) {
            String name = names[i];
            String id = ids[i];
            boolean active = id.equals(idName);
            items.add(new LayerItem(name, id, type, active));
        }

        return items;
    }

    @Override
    public List<LayerItem> findRadarItems(String idName) {
        List<MapLayer> markers;

        // Lists the controller's live layers rather than resource arrays, using each key as both
        // name and id. Keys whose lowercase form contains the traffic layer name are skipped.
        MapController mapController = wsiMap.getWSIMap();
        markers = mapController.getLayers();
        int count = markers.size();
        List<LayerItem> items = new ArrayList<>(count);

        int type = 1;
        for (MapLayer marker : markers) {
            String id = marker.getKey();
            if (id.toLowerCase().contains(MapConfig.getTrafficLayer())) {
                continue;
            }
            String name = id;

            // map the generic radar layer name to the precipitation layer
            if (idName.equalsIgnoreCase(MapConfig.getRadarLayer())) {
                idName = MapConfig.getRadarPrecipitationLayer();
            }

            // Because idName was swapped above, selecting the generic radar layer marks the
            // precipitation layer active.
            boolean active = id.equals(idName);
            items.add(new LayerItem(name, id, type, active));
        }

        return items;
    }

    @Override
    public List<LayerItem> findLayers(List<String> customIds, int type) {
        List<LayerItem> items;

        Resources res = context.getResources();

        // type 1 reads the traffic overlay arrays and any other value reads the radar ones. Every
        // item still gets type 2, and an item is active when customIds contains its id exactly.
        String[] names = res.getStringArray(type == 1 ? R.array.frn_overlays_traffic : R.array.frn_overlays_radar);
        String[] ids = res.getStringArray(type == 1 ? R.array.frn_overlay_traffic_values : R.array.frn_overlay_radar_values);
        int count = names.length;
        items = new ArrayList<>(count);

        for (int i = 0; i < count; i++) {
            boolean active = false;

            String name = names[i];
            String id = ids[i];

            active = customIds.contains(id);
            items.add(new LayerItem(name, id, 2, active));
        }

        return items;
    }

    @Override
    public List<LayerItem> findWeatherItems(String idName) {
        Resources res = context.getResources();
        // Pairs map-type names and ids by index, and an item is active on an exact id match.
        String[] names = res.getStringArray(R.array.frn_map_types);
        String[] ids = res.getStringArray(R.array.frn_map_type_values);
        int count = names.length;
        List<LayerItem> items = new ArrayList<>(count);

        int type = 3;
        for (int i = 0; i < count; i++) {
            String name = names[i];
            String id = ids[i];
            boolean active = id.equals(idName);
            items.add(new LayerItem(name, id, type, active));
        }
        return items;
    }

    @Override
    public ViewGroup createContainer(Context context) {
        // The context is stored even when no view can be built. With no "wsi" provider, wsiMap
        // stays null and null is returned.
        this.context = context;

        if (wsiMap == null) {
            ProviderKeys config = AppConfigManager.getInstance().getCurrentConfig().findConditionsProvider("wsi");
            if (config != null) {
                String apiKey = config.sdkKey;
                wsiMap = new WsiMapView(context, apiKey);
            } else {
                wsiMap = null;
            }
        }
        return wsiMap;
    }

    @Override
    public int getZoom() {
        // Returns the view's width in pixels.
        return wsiMap.getWidth();
    }

    @Override
    public CameraPosition getCameraPosition() {
        // Reads the camera position from the controller with no ready check.
        return wsiMap.getWSIMap().getCameraPosition();
    }

    @Override
    public List<String> expandLayers(List<String> layers, int type) {
        // Turns overlay ids back into display names, using the traffic arrays for type 1 and the
        // radar arrays otherwise, matched exactly by index. Unknown ids are dropped, and an empty
        // input gives ["none"].
        int valusCount = layers.size();
        List<String> items = new ArrayList<>(valusCount);

        if (valusCount == 0) {
            items.add("none");
        } else {
            Resources res = context.getResources();

            List<String> Keys = Arrays.asList(res.getStringArray(type == 1 ? R.array.frn_overlay_traffic_values : R.array.frn_overlay_radar_values));
            String[] strings = res.getStringArray(type == 1 ? R.array.frn_overlays_traffic : R.array.frn_overlays_radar);
            for (int i = 0; i < valusCount; i++) {
                String key = layers.get(i);
                int idx = Keys.indexOf(key);
                if (idx != -1) {
                    items.add(strings[idx]);
                }
            }
        }
        return items;
    }

    @Override
    public String getLayerKey(String name, int type) {
        // The generic radar name is first replaced by the precipitation layer. An empty result
        // gives "none" and a name not found gives "unknown".
        String layerName = name;
        if (name.equalsIgnoreCase(MapConfig.getRadarLayer())) {
            layerName = MapConfig.getRadarPrecipitationLayer();
        }


        if (TextUtils.isEmpty(layerName)) {
            return "none";
        }

        Resources res = context.getResources();

        List<String> names;
        List<String> ids;

        if (type == 1) {
            // For type 1, a layer's position in frn_layer_values picks the entry at the same
            // position in frn_layer_analytics_values.
            names = Arrays.asList(res.getStringArray(R.array.frn_layer_values));
            ids = Arrays.asList(res.getStringArray(R.array.frn_layer_analytics_values));
        } else {
            // keySet() and values() of an unchanged HashMap iterate in the same order, so equal
            // indexes pair each key with its own value.
            names = new ArrayList<>(analyticsNames.keySet());
            ids = new ArrayList<>(analyticsNames.values());
        }

        String key = "unknown";

        int idx = names.indexOf(layerName);

        if (idx != -1) {
            key = ids.get(idx);
        }

        return key;
    }

    private void applyLayer() {
        MapController mapController = wsiMap.getWSIMap();

        // Filled once, from the layers present at that moment. Three configured layers get fixed
        // names, and every other key is lowercased with spaces turned into underscores, for
        // example "Heat Index" becomes "heat_index".
        if (analyticsNames.isEmpty() && mapController != null) {
            List<MapLayer> layers = mapController.getLayers();
            for (int i = 0, layersCount = layers.size(); i < layersCount; i++) {
                MapLayer layer = layers.get(i);
                String name = layer.getKey();
                if (name.equals(MapConfig.getSatelliteCloudsLayer())) {
                    analyticsNames.put(name, "satellite");
                } else if (name.equals(MapConfig.getRadarAndSatelliteLayer())) {
                    analyticsNames.put(name, "radar_over_satellite");
                } else if (name.equals(MapConfig.getRadarPrecipitationLayer())) {
                    analyticsNames.put(name, "radar");
                } else {
                    analyticsNames.put(name, name.toLowerCase().replace(" ", "_"));
                }
            }
        }
    }

    /**
     * Only onFrameChanged has an effect. It reads timeListener at call time, so setFrameListener
     * takes effect without reinstalling the delegate. Both boolean callbacks return false.
     */
    private class WsiDelegate implements MapEventListener {
        @Override
        public void onMapIdle() {

        }

        @Override
        public void onTimeDirectionChanged(TimeDirection time) {

        }

        @Override
        public void onMapClicked() {

        }

        @Override
        public void onFrameChanged(int itemId, int index, long timestamp) {
            if (timeListener != null) {
                timeListener.onFrameChanged(timestamp);
            }
        }

        @Override
        public boolean onGeoDataTouched(View view, GeoDataType geoDataType) {
            return false;
        }

        @Override
        public void onOverlayMarkerSelected(GeoOverlay overlayMarker) {

        }

        @Override
        public void onOverlayMarkerDeselected(GeoOverlay overlayMarker) {

        }

        @Override
        public void onAnimationModeChanged(AnimationMode animationMode) {

        }

        @Override
        public boolean onShowGeoCallout(GeoCalloutView callout, GeoDataType type) {
            return false;
        }

        @Override
        public void onGeoCalloutHidden() {
        }

        @Override
        public void onRasterLayerUpdateStarted() {
        }

        @Override
        public void onRasterLayerUpdated(LayerSettings layer, List<Long> frames, RasterLayerUpdateResult.Status status) {
        }

        @Override
        public void onGeoOverlayUpdated(GeoOverlay overlay) {
        }

        @Override
        public void onGeoOverlayUpdateFailed(GeoOverlay overlay) {
        }
    }
}
