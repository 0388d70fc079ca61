/*
 * Adapts a Google Maps MapView and the overlay classes g_2, h and i to the MapView2 interface.
 * createContainer must run first: it stores the Context and creates the MapView. restoreState then
 * passes the "wdt" provider's keys and that view to g_2, and sets default layer and overlay names.
 * getMapAsync captures the GoogleMap, and the later setters wait for it. loadImage and setLayers
 * each update one of two fields, layerId or overlayName, then call applyLayer, which drops the
 * current animator and gets a new h from g_2 using both. The playing flag, set by refresh and
 * cleared by zoomIn, decides whether GoogleTimeListener passes frame times on to the
 * FrameListener.
 */
package com.sydania.news.map;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.sydania.news.R;
import com.c.a.a.g_2;
import com.c.a.a.h;
import com.c.a.a.i;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.model.config.conditions.ProviderKeys;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class GoogleMapProvider implements MapView2 {
    /**
     * Lower-case keys for mapTypeIds. removeLayer lowercases its argument before the lookup, and
     * findWeatherItems reads this array starting at index 1.
     */
    private static final String[] mapTypeNames = {"normal", "satellite", "terrain"};
    /**
     * Lower-case layer keys shared by layerIds, layerIcons, findRadarItems and getLayerKey. The
     * order must match radarLayerValues entry for entry, because getLayerKey maps by position:
     * "clouds" at index 1 becomes "satellite".
     */
    private static final String[] radarLayerNames = {"radar", "clouds"};

    private static final String[] radarLayerValues = {"radar", "satellite"};
    /**
     * Index 0 is the no-overlay default used by restoreState and setLayers. findLayers and
     * expandLayers pair entry i+1 here with row i of frn_wdt_overlays_radar, so that array must
     * hold exactly one entry fewer than this one.
     */
    private static final String[] overlayNames = {"overlaynone", "stormandtornadoes", "flood", "winter", "snow", "ice", "freezing",
            "fog", "fire", "wind", "hurricaneandtropical", "hurricanetracks"};

    private static final Map<String, Integer> mapTypeIds = new HashMap<>(3);
    private static final Map<String, String> layerIds = new HashMap<>(2);
    private static final Map<String, Integer> layerIcons = new HashMap<>(2);

    static {
        // Filled once at class load. layerIds turns a radar key into the id that applyLayer passes
        // to g_2 with overlayName, and layerIcons gives the legend drawable that loadImage
        // reports.
        mapTypeIds.put(mapTypeNames[0], GoogleMap.MAP_TYPE_NORMAL);
        mapTypeIds.put(mapTypeNames[1], GoogleMap.MAP_TYPE_SATELLITE);
        mapTypeIds.put(mapTypeNames[2], GoogleMap.MAP_TYPE_TERRAIN);
        layerIds.put(radarLayerNames[0], "lowaltradarcontours");
        layerIds.put(radarLayerNames[1], "irsatellitegrid");
        layerIcons.put(radarLayerNames[0], R.drawable.img_wdt_map_legend_radar);
        layerIcons.put(radarLayerNames[1], R.drawable.img_wdt_map_legend_clouds);
    }

    private Context context;
    private MapView mapView;
    private GoogleMap googleMap;
    private String layerId;
    private String overlayName;
    /**
     * The current overlay animator. applyLayer replaces it, and clearOverlay calls its a() and
     * sets it to null; it stays null until both a map and a layer change have arrived.
     */
    private h animator;
    private FrameListener timeListener;
    /**
     * Set by refresh and cleared by zoomIn. hasData reports it, and GoogleTimeListener forwards
     * frame times only while it is true.
     */
    private boolean playing;

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // With no "wdt" provider in the current config nothing is set up, and layerId and
        // overlayName stay null.
        final ProviderKeys config = AppConfigManager.getInstance().getCurrentConfig().findConditionsProvider("wdt");

        if (config != null) {
            g_2.a().a(config.sdkAppId);
            g_2.a().b(config.sdkAppKey);

            // Passes the MapView built by createContainer, so that call has to come first.
            g_2.a().a(mapView, new GoogleTimeListener());

            // Defaults are the radar layer and the no-overlay entry.
            layerId = layerIds.get(radarLayerNames[0]);
            overlayName = overlayNames[0];
        }
    }

    /**
     * reset, pause, startAnimation, stopAnimation and onMapDestroy each forward a single lifecycle
     * call to the MapView: onStart, onResume, onPause, onStop and onLowMemory respectively. Each
     * does nothing once the view is null.
     */
    @Override
    public void reset() {
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    public void pause() {
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void startAnimation() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void stopAnimation() {
        if (mapView != null) {
            mapView.onStop();
        }
    }

    @Override
    public void saveState(Bundle outState) {
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void nextFrame() {
        // Runs the same teardown as previousFrame.
        previousFrame();
    }

    @Override
    public void previousFrame() {
        // Destroys the view and drops both references, so isPlaying turns false and the next
        // createContainer builds a new MapView.
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }

        if (googleMap != null) {
            googleMap = null;
        }
    }

    @Override
    public void onMapDestroy() {
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public boolean isPlaying() {
        // True only between a getMapAsync callback and the next previousFrame or nextFrame,
        // because both references must be set.
        return mapView != null && googleMap != null;
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public boolean isReady() {
        // Checks configuration only, not the view. Both sdkAppId and sdkAppKey of the "wdt"
        // provider must be non-empty, and a missing provider gives false.
        boolean result = false;

        ProviderKeys config = AppConfigManager.getInstance().getCurrentConfig().findConditionsProvider("wdt");
        if (config != null) {
            String sdkAppId = config.sdkAppId;
            String sdkAppKey = config.sdkAppKey;
            if (!TextUtils.isEmpty(sdkAppId) && !TextUtils.isEmpty(sdkAppKey)) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public void getMapAsync(final OnMapReadyCallback callback) {
        // mapView is used unchecked, so createContainer must have run and no teardown may have
        // happened since.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                // The map is stored before the caller's callback runs, so the setters guarded by
                // googleMap != null already work inside that callback.
                googleMap = map;
                g_2.a().a(map);
                MapsInitializer.initialize(context);
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public void setVisible(boolean enabled) {
        // setVisible, setAnimating and setLooping do nothing until the map is ready. They toggle
        // all gestures, scrolling and zooming respectively.
        if (googleMap != null) {
            googleMap.getUiSettings().setAllGesturesEnabled(enabled);
        }
    }

    @Override
    public void setAnimating(boolean enabled) {
        if (googleMap != null) {
            googleMap.getUiSettings().setScrollGesturesEnabled(enabled);
        }
    }

    @Override
    public void setLooping(boolean enabled) {
        if (googleMap != null) {
            googleMap.getUiSettings().setZoomGesturesEnabled(enabled);
        }
    }

    @Override
    public void loadImage(String name, OverlayImageListener listener) {
        // name is lowercased for both lookups, so "Radar" and "radar" match. An unknown name sets
        // layerId to null before applyLayer runs.
        layerId = layerIds.get(name.toLowerCase());
        applyLayer();

        if (listener != null) {
            // The listener hears back only for a name that has a legend icon, and the looping flag
            // it receives is always true.
            Integer iconId = layerIcons.get(name.toLowerCase());
            if (iconId != null) {
                listener.onImageLoaded(name, context.getResources().getDrawable(iconId), true);
            }
        }
    }

    @Override
    public void removeLayer(String name) {
        if (googleMap != null) {
            // Switches the base map type by lowercased name, for example "Satellite" gives
            // MAP_TYPE_SATELLITE.
            Integer mapId = mapTypeIds.get(name.toLowerCase());
            googleMap.setMapType(mapId);
        }
    }

    @Override
    public void setCameraMoveListener(GoogleMap.OnCameraMoveListener listener) {
        // Applies only once googleMap is set, so an earlier call has no effect. The wrapper lets a
        // null listener be passed without failing on camera moves.
        if (googleMap != null) {
            final GoogleMap.OnCameraMoveListener moveListener = listener;

            googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                @Override
                public void onCameraMove() {
                    if (moveListener != null) {
                        moveListener.onCameraMove();
                    }
                }
            });
        }
    }

    @Override
    public void moveTo(LatLng point) {

    }

    @Override
    public void setLayers(List<String> values) {
        // Only the first list entry counts, for example ["Flood", "fog"] sets overlayName to
        // "flood". An empty list or an empty first string falls back to the no-overlay entry.
        overlayName = overlayNames[0];

        if (values.isEmpty() == false) {
            String value = values.get(0).toLowerCase();
            if (TextUtils.isEmpty(value) == false) {
                overlayName = value;
            }
        }

        applyLayer();
    }

    @Override
    public void setFrameListener(MapView2.FrameListener listener) {
        timeListener = listener;
    }

    @Override
    public void moveToZoom(LatLng position, int zoom) {
        // Converts the app's LatLng to the Maps model type and moves the camera without animation.
        // The call is ignored before the map is ready.
        if (googleMap != null) {
            com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(position.latitude, position.longitude);
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
            googleMap.moveCamera(update);
        }
    }

    @Override
    public void animateCamera(CameraUpdate cameraUpdate, GoogleMap.CancelableCallback callback) {
        if (googleMap != null) {
            googleMap.animateCamera(cameraUpdate, callback);
        }
    }

    @Override
    public void hideLayers() {
        if (googleMap != null) {
            // Shows the my-location layer but hides its button. The Maps API throws
            // SecurityException here if location permission has not been granted.
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        }
    }

    @Override
    public boolean hasData() {
        // Reports the playing flag, not whether any data has arrived.
        return playing;
    }

    @Override
    public void refresh() {
        // The flag is set before the animator call so that frame times start passing through
        // GoogleTimeListener. With no animator, only the flag changes.
        playing = true;

        if (animator != null) {
            animator.a(true);
        }
    }

    @Override
    public void zoomIn() {
        // Clearing the flag also stops GoogleTimeListener from forwarding frame times.
        playing = false;

        if (animator != null) {
            animator.a(false);
        }
    }

    @Override
    public List<LayerItem> findLayerItems(String idName) {
        // This provider offers no base-layer items, so the result is always empty.
        return Collections.emptyList();
    }

    @Override
    public List<LayerItem> findRadarItems(String selected) {
        List<LayerItem> items;

        // Pairs display names from frn_wdt_layer with radarLayerNames by index, so that array must
        // have no more entries than radarLayerNames. An item is active when selected equals its
        // display name, ignoring case, rather than its id.
        String[] names = context.getResources().getStringArray(R.array.frn_wdt_layer);
        String[] values = radarLayerNames;
        int valuesCount = names.length;
        items = new ArrayList<>(valuesCount);

        int type = 1;

        for (int i = 0; i < valuesCount; i++) {
            String displayName = names[i];
            String id = values[i];

            boolean active = selected.equalsIgnoreCase(displayName);
            items.add(new LayerItem(displayName, id, type, active));
        }

        return items;
    }

    @Override
    public List<LayerItem> findLayers(List<String> selected, int type) {
        List<LayerItem> items;

        // type is ignored here. An item is active when selected contains its id in lowercase form,
        // for example selected ["fog"] marks the row whose id is "fog".
        String[] names = context.getResources().getStringArray(R.array.frn_wdt_overlays_radar);
        String[] values = overlayNames;
        int valuesCount = names.length;
        items = new ArrayList<>(valuesCount);

        for (int i = 0; i < valuesCount; i++) {
            boolean active = false;

            String displayName = names[i];
            // overlayNames starts with the "none" entry, so ids are shifted by one
            String id = values[i + 1];

            active = selected.contains(id.toLowerCase());
            items.add(new LayerItem(displayName, id, 2, active));
        }

        return items;
    }

    @Override
    public List<LayerItem> findWeatherItems(String selected) {
        List<LayerItem> items;

        // Also reads mapTypeNames from index 1, so row 0 of frn_wdt_map_type gets id "satellite"
        // and row 1 gets "terrain", which allows at most two rows. An item is active on a
        // case-insensitive id match.
        String[] names = context.getResources().getStringArray(R.array.frn_wdt_map_type);
        String[] values = mapTypeNames;
        int valuesCount = names.length;
        items = new ArrayList<>(valuesCount);

        int type = 3;

        for (int i = 0; i < valuesCount; i++) {
            String displayName = names[i];
            String id = values[i + 1];

            boolean active = id.equalsIgnoreCase(selected);
            items.add(new LayerItem(displayName, id, type, active));
        }

        return items;
    }

    @Override
    public ViewGroup createContainer(Context context) {
        // Keeps the context used by loadImage and the find and expand methods. The MapView is
        // created once and returned on later calls until previousFrame drops it; onCreate gets
        // null, so no saved map state is restored here.
        this.context = context;

        if (mapView == null) {
            mapView = new MapView(context);
            mapView.onCreate(null);
        }

        return mapView;
    }

    @Override
    public int getZoom() {
        // Returns the view's width in pixels, so createContainer must have run first.
        return mapView.getWidth();
    }

    @Override
    public CameraPosition getCameraPosition() {
        // Stays null until getMapAsync has delivered a map.
        CameraPosition position = null;
        if (googleMap != null) {
            position = googleMap.getCameraPosition();
        }

        return position;
    }

    @Override
    public List<String> expandLayers(List<String> values, int type) {
        // type is ignored. Each value is matched exactly, with case, in overlayNames; index 0 and
        // unknown ids are dropped. For example ["fog", "x"] gives only row 6 of
        // frn_wdt_overlays_radar, since "fog" sits at index 7. An empty input gives ["none"].
        int valusCount = values.size();
        List<String> items = new ArrayList<>(valusCount);

        if (valusCount == 0) {
            items.add("none");
        } else {
            Resources res = context.getResources();

            List<String> Keys = Arrays.asList(overlayNames);

            String[] names = res.getStringArray(R.array.frn_wdt_overlays_radar);
            for (int i = 0; i < valusCount; i++) {
                String key = values.get(i);
                int idx = Keys.indexOf(key);
                if (idx > 0) {
                    items.add(names[idx - 1]);
                }
            }
        }

        return items;
    }

    @Override
    public String getLayerKey(String name, int type) {
        // type is ignored. The key is translated by position from radarLayerNames into
        // radarLayerValues, with case: "clouds" gives "satellite", "radar" stays "radar", and
        // anything else gives "unknown".
        String key = "unknown";

        List<String> Keys = Arrays.asList(radarLayerNames);
        List<String> Values = Arrays.asList(radarLayerValues);

        int idx = Keys.indexOf(name);
        if (idx != -1) {
            key = Values.get(idx);
        }

        return key;
    }

    private void applyLayer() {
        // The old animator is always dropped, but a new one is created only once googleMap is set.
        // Layer changes made before the map is ready therefore leave no animator, so layerId and
        // overlayName must be set before calling.
        clearOverlay();

        if (googleMap != null) {
            animator = g_2.a().a(overlayName, layerId);
            if (animator != null) {
                animator.a(4);
            }
        }
    }

    private void clearOverlay() {
        // A second call finds animator null and does nothing.
        if (animator != null) {
            animator.a();
            animator = null;
        }
    }

    /**
     * Registered in restoreState. It reads playing and timeListener at call time, so later
     * refresh, zoomIn and setFrameListener calls take effect without registering again.
     */
    private class GoogleTimeListener implements i {
        @Override
        public void a(Calendar time) {
            if (playing) {
                // The Calendar is reduced to milliseconds since the epoch before being passed on.
                long timestamp = time.getTimeInMillis();
                if (timeListener != null) {
                    timeListener.onFrameChanged(timestamp);
                }
            }
        }

        @Override
        public void a(int itemId, int index) {

        }

        @Override
        public void a(String message) {
            // Drops the current animator; the next applyLayer call creates a new one.
            clearOverlay();
        }
    }
}
