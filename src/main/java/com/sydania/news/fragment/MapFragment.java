/*
 * Hosts a map view built by MapViewFactory for the map type given at creation, and drives it from
 * the fragment lifecycle and three controls: a location button, a layers button that opens a
 * settings dialog, and, for type 2, a tappable timestamp that starts or stops radar playback.
 * Callers push a MapConfig, a center and a distance through showMap (type 1) or showMapWithFlag
 * (type 2). These store the values and either apply them to the controller at once or set a
 * pending flag that onMapReady replays later, so configuration can arrive before or after the map
 * is ready. Center, distance, mapConfig and mapType are shared by the button handlers, the
 * camera-move listener and the zoom computation.
 */
package com.sydania.news.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydania.news.App;
import com.sydania.news.analytics.AnalyticsManager;
import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.location.GooglePlayLocationManager;
import com.sydania.news.map.MapView2;
import com.sydania.news.map.MapViewFactory;
import com.sydania.news.model.config.conditions.ConditionsLocation;
import com.sydania.news.model.config.conditions.MapConfig;
import com.sydania.news.widget.CustomTextView;
import com.sydania.news.widget.MapSettingsDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.sydania.news.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements FrameListener so onFrameChanged can show each frame's time, and OnMapReadyCallback so
 * onMapReady can apply deferred work.
 */
public final class MapFragment extends Fragment implements MapView2.FrameListener, OnMapReadyCallback {

    /**
     * Short-style time formatter for the default locale, shared by all instances and used only by
     * onFrameChanged.
     */
    private static final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

    private RelativeLayout containerLayout;
    private MapView2 mapController;
    private MapConfig mapConfig;

    //radar
    private TextView timestampView;

    private ImageView legendView;

    private FloatingActionButton layersButton;
    private FloatingActionButton myLocationButton;

    private Drawable locationIcon;
    private Drawable centeredLocationIcon;

    /**
     * Current map center: set by the showMap variants, overwritten by the location button and by
     * every camera move, and used for camera positioning.
     */
    private LatLng center;
    /**
     * Target distance fed into computeZoomLevel; the location button forces it to 5000.
     */
    private double distance;
    /**
     * Three-state follow marker. Null means not following; true is set when an animation to the
     * user's location finishes; the next camera move turns it false, and the move after that
     * resets it to null and restores the plain location icon.
     */
    private Boolean cameraFollowing = null;
    /**
     * True from a location-button fix until the camera animation it started finishes or is
     * cancelled.
     */
    private boolean awaitingLocation = false;
    /**
     * Set once any showMap variant has run; loadLayers only updates the legend while it is true.
     */
    private boolean configured = false;
    /**
     * Remembers the animated argument so reloadMapWithFlag can replay it and loadLayers can leave
     * the timestamp alone in animated mode.
     */
    private boolean animatedFlag = false;
    /**
     * Cleared before setup and again in onMapReady, set after getMapAsync is issued. While false,
     * the showMap variants apply configuration immediately instead of deferring it.
     */
    private boolean mapInitialized = false;
    /**
     * Deferred-work flags read by onMapReady: reset and mode replay showMap and showMapWithFlag,
     * camera update reapplies center and zoom, and config reruns applyLayerSelection.
     */
    private boolean pendingReset = false;
    private boolean pendingMode = false;
    private boolean pendingCameraUpdate = false;
    private boolean pendingConfig = false;
    /**
     * Chosen by newInstance, then overwritten to 1 by showMap and to 2 by showMapWithFlag. It
     * selects the settings items, the analytics events and whether the layers button stops radar
     * playback first.
     */
    private int mapType;

    /**
     * Keeps the map type in the arguments bundle so it survives fragment recreation; onCreate
     * reads it back.
     */
    public static MapFragment newInstance(int mapType) {
        MapFragment mapFragment = new MapFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("map_type", mapType);
        mapFragment.setArguments(arguments);
        return mapFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments, mapType keeps its default of 0, which is passed unchanged to
        // MapViewFactory.
        if (arguments != null) {
            mapType = arguments.getInt("map_type");
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the overlay widgets are cached here; the map container is added later in
        // onActivityCreated, once the controller exists.
        View view = inflater.inflate(R.layout.frn_fragment_map, container, false);
        containerLayout = (RelativeLayout) view.findViewById(R.id.container_layout);
        legendView = (ImageView) view.findViewById(R.id.frn_image_legend);
        timestampView = (TextView) view.findViewById(R.id.frn_timestamp);
        layersButton = (FloatingActionButton) view.findViewById(R.id.frn_button_layers);
        myLocationButton = (FloatingActionButton) view.findViewById(R.id.frn_button_my_location);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null controller means no map exists for this type; the activity is finished below
        // after a toast.
        mapController = MapViewFactory.createMapView(mapType);
        Drawable drawable = getResources().getDrawable(R.drawable.frn_ic_gps_fixed);
        drawable.setColorFilter(getResources().getColor(R.color.frn_my_location_button), PorterDuff.Mode.SRC_ATOP);
        locationIcon = drawable;
        // mutate() gives the copy its own drawable state, so tinting it with the centered color
        // does not also recolor locationIcon.
        drawable = locationIcon.getConstantState().newDrawable().mutate();
        int color = getResources().getColor(R.color.frn_my_location_button_centered);
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        centeredLocationIcon = drawable;

        if (mapController == null) {
            Toast.makeText(getActivity(), R.string.frn_toast_wsi_map_not_configured, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else {
            final ViewGroup container = mapController.createContainer(getContext());
            if (container != null) {
                // Index 0 places the map beneath the legend, timestamp and buttons already in the
                // layout.
                containerLayout.addView(container, 0);
                mapInitialized = false;
                // If the controller reports not ready, the activity closes with the same
                // not-configured toast.
                if (!mapController.isReady()) {
                    mapController.nextFrame();
                    Toast.makeText(getActivity(), R.string.frn_toast_wsi_map_not_configured, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                } else {
                    try {
                        // The camera can only be positioned once the container has a real size.
                        // This listener waits for a layout pass with nonzero width and height
                        // while the fragment is visible, applies any known center once, then
                        // unregisters so later layouts do not move the camera back.
                        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (!isHidden() && container.getHeight() > 0 && container.getWidth() > 0) {
                                    if (center != null) {
                                        applyCenterAndZoom();
                                    }
                                    container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }
                            }
                        });
                        mapController.setFrameListener(this);
                        // The ready callback arrives later in onMapReady, which replays any
                        // pending configuration.
                        mapController.getMapAsync(this);
                        mapController.restoreState(savedInstanceState);
                        // Reached only when the calls above did not throw; a
                        // GooglePlayServicesNotAvailableException leaves this false and shows the
                        // Play services error dialog instead.
                        mapInitialized = true;
                    } catch (GooglePlayServicesNotAvailableException e) {
                        Log.e("MapFragment", "Init map failed. Google play service is not available", e);
                        showErrorDialog(e.errorCode);
                        mapController.nextFrame();
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each lifecycle hook guards against a null controller, which occurs when the factory had
        // no map for this type and the activity is being finished.
        if (mapController != null) {
            mapController.reset();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapController != null) {
            mapController.pause();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapController != null) {
            mapController.startAnimation();
            // Pausing also resets the timestamp to its default background and the now label.
            stopRadarPlayback();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapController != null) {
            mapController.stopAnimation();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapController != null) {
            mapController.saveState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mapController != null) {
            mapController.previousFrame();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (mapController != null) {
            mapController.onMapDestroy();
        }
    }

    /**
     * Replays the last stored config, center and distance through showMap; onMapReady calls this
     * when pendingReset is set.
     */
    public void reloadMap() {
        showMap(mapConfig, center, distance);
    }

    /**
     * The location's altitude serves as the target distance for the zoom computation.
     */
    public void showConfig(MapConfig mapConfig, ConditionsLocation location) {
        showMap(mapConfig, location.centerPoint, location.altitude);
    }

    public void showMap(MapConfig mapConfig, LatLng center, double distance) {
        this.mapConfig = mapConfig;
        mapType = 1;
        configured = true;
        this.center = center;
        this.distance = distance;
        if (mapController != null) {
            // Applies immediately when the controller reports playing or map setup has not
            // completed. Otherwise only pendingReset is set, and onMapReady calls reloadMap later.
            // The buttons are wired before the camera, legend, overlays, center and map type are
            // applied.
            if (mapController.isPlaying() || !mapInitialized) {
                pendingReset = false;
                setupLocationButton();
                setupLayersButton();
                // applyCenterAndZoom may itself defer by setting pendingCameraUpdate.
                applyCenterAndZoom();
                loadLayers();
                applyOverlays();
                updateCenter();
                applyMapType();
            } else {
                pendingReset = true;
            }
        }

    }

    /**
     * Replays the last values, including the animated flag; onMapReady calls this when pendingMode
     * is set.
     */
    public void reloadMapWithFlag() {
        showMapWithFlag(mapConfig, center, distance, animatedFlag);
    }

    public void showConfigWithFlag(MapConfig mapConfig, ConditionsLocation location, boolean animated) {
        showMapWithFlag(mapConfig, location.centerPoint, location.altitude, animated);
    }

    public void showMapWithFlag(MapConfig mapConfig, LatLng center, double distance, boolean animated) {
        this.mapConfig = mapConfig;
        mapType = 2;
        configured = true;
        animatedFlag = animated;
        this.center = center;
        this.distance = distance;
        if (mapController != null) {
            if (mapController.isPlaying() || !mapInitialized) {
                // Animated mode switches off the controller's visibility, animation and looping
                // and leaves the location, layers and timestamp controls unwired. Non-animated
                // mode wires all three controls.
                if (animated) {
                    mapController.setVisible(false);
                    mapController.setAnimating(false);
                    mapController.setLooping(false);
                    ViewGroup container = mapController.createContainer(getContext());
                    if (container != null) {
                        container.setEnabled(false);
                    }
                } else {
                    setupLocationButton();
                    setupLayersButton();
                    setupTimestampButton();
                }
                applyCenterAndZoom();
                loadLayers();
                applyOverlays();
                updateCenter();
                applyMapType();
            } else {
                pendingMode = true;
            }
        }
    }

    /**
     * When the controller reports playing, it expands the overlays, resolves the layer key and
     * records an analytics event: radar for type 2, traffic for any other type. Otherwise it sets
     * pendingConfig so onMapReady can retry once mapConfig exists.
     */
    public void applyLayerSelection(String mapKey, List<String> overlays, int type) {
        if (mapController != null && mapController.isPlaying()) {
            pendingConfig = false;
            List<String> layers = mapController.expandLayers(overlays, type);
            String selectedLayerName = mapController.getLayerKey(mapKey, type);
            if (type == 2) {
                AnalyticsManager.INSTANCE.trackRadarLayers(selectedLayerName, layers);
            } else {
                AnalyticsManager.INSTANCE.trackTrafficLayers(selectedLayerName, layers);
            }
        } else {
            pendingConfig = true;
        }
    }

    /**
     * SUCCESS means there is nothing to report. The dialog comes from GoogleApiAvailability with
     * request code -1, and dismissing it finishes the host activity.
     */
    private void showErrorDialog(int errorCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return;
        }
        final Activity activity = getActivity();
        // Without an attached activity, no dialog is shown.
        if (activity != null) {
            Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, errorCode, -1);
            errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    activity.finish();
                }
            });
            errorDialog.show();
        }
    }

    /**
     * Loads the legend image for mapConfig.defaultLayer through a callback. The legend is shown
     * only when a drawable arrived; for non-animated type 2, the timestamp is shown only when the
     * layer reports data.
     */
    private void loadLayers() {
        mapController.loadImage(mapConfig.defaultLayer, new MapView2.OverlayImageListener() {
            @Override
            public void onImageLoaded(String layer, Drawable drawable, boolean hasData) {
                if (configured) {
                    legendView.setImageDrawable(drawable);
                    legendView.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
                }
                if (mapType == 2 && !animatedFlag) {
                    timestampView.setVisibility(hasData ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    private void applyOverlays() {
        mapController.setLayers(mapConfig.defaultOverlays);
    }

    private void applyMapType() {
        // Passes the map type string chosen in the settings dialog, which is "Normal" when none
        // was selected.
        mapController.removeLayer(mapConfig.mapType);
    }

    private void updateCenter() {
        mapController.moveTo(center);
    }

    /**
     * Moves the camera only when the controller reports playing; otherwise it marks
     * pendingCameraUpdate so onMapReady retries.
     */
    private void applyCenterAndZoom() {
        if (!mapController.isPlaying()) {
            pendingCameraUpdate = true;
        } else {
            int zoom = computeZoomLevel();
            mapController.moveToZoom(center, zoom);
        }
    }

    /**
     * Unlike applyCenterAndZoom, this animates and does not check isPlaying. The callback resolves
     * awaitingLocation: finishing sets cameraFollowing to true, and cancelling restores the plain
     * icon.
     */
    private void animateToCenter() {
        int zoom = computeZoomLevel();
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(center.latitude, center.longitude), zoom);
        mapController.animateCamera(update, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                if (awaitingLocation) {
                    awaitingLocation = false;
                    cameraFollowing = true;
                }
            }

            @Override
            public void onCancel() {
                if (awaitingLocation) {
                    awaitingLocation = false;
                    myLocationButton.setImageDrawable(locationIcon);
                }
            }
        });
    }

    /**
     * Builds one flat list: a header then layer items, a header then overlays, a header then map
     * types. Layer items come from findLayerItems for type 1 and from findRadarItems otherwise.
     * Clicks edit the rows in place, and only on dismiss are the selections written back into
     * mapConfig.
     */
    private void showSettingsDialog() {
        FrameLayout dialogLayout = (FrameLayout) View.inflate(getActivity(), R.layout.frn_view_map_settings, null);
        ListView listView = (ListView) dialogLayout.findViewById(android.R.id.list);
        final ArrayList<MapView2.LayerItem> items = new ArrayList<>();
        items.add(new MapView2.LayerItem(getString(R.string.frn_layers_uppercase), null, 0, false));
        List<MapView2.LayerItem> layers;
        if (mapType == 1) {
            layers = mapController.findLayerItems(mapConfig.defaultLayer);
        } else {
            layers = mapController.findRadarItems(mapConfig.defaultLayer);
        }
        items.addAll(layers);
        items.add(new MapView2.LayerItem(getString(R.string.frn_overlays_uppercase), null, 0, false));
        items.addAll(mapController.findLayers(mapConfig.defaultOverlays, mapType));
        items.add(new MapView2.LayerItem(getString(R.string.frn_map_type_uppercase), null, 0, false));
        items.addAll(mapController.findWeatherItems(mapConfig.mapType));
        final MapSettingsAdapter adapter = new MapSettingsAdapter(items);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MapView2.LayerItem item = adapter.getItemAt(position);
                int index = item.getIndex();
                // getIndex gives the row's group: 1 for layers, 2 for overlays, 3 for map types. A
                // row with any other index only triggers the refresh below.
                switch (index) {
                    case 1:
                        // Radio behaviour: the clicked layer becomes the only enabled one, and
                        // clicking the selected layer keeps it selected.
                        for (MapView2.LayerItem layerItem : items) {
                            if (layerItem.getIndex() == 1) {
                                layerItem.setEnabled(layerItem.equals(item));
                            }
                        }
                        break;
                    case 2:
                        // When isLoaded reports true, overlays toggle independently; otherwise
                        // they act as a radio group with only the clicked one enabled.
                        if (mapController.isLoaded()) {
                            item.toggleEnabled();
                        } else {
                            for (MapView2.LayerItem layerItem : items) {
                                if (layerItem.getIndex() == 2) {
                                    layerItem.setEnabled(layerItem.equals(item));
                                }
                            }
                        }
                        break;
                    case 3:
                        // At most one map type can be enabled, and none is allowed. Clicking the
                        // selected type turns it off; clicking another type enables it and clears
                        // the rest.
                        for (MapView2.LayerItem layerItem : items) {
                            if (layerItem.getIndex() == 3) {
                                if (layerItem.equals(item)) {
                                    item.toggleEnabled();
                                } else {
                                    layerItem.setEnabled(false);
                                }
                            }
                        }
                        break;
                }
                adapter.notifyDataSetChanged();
            }
        });
        MapSettingsDialog dialog = new MapSettingsDialog(getActivity(), dialogLayout, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Writes the selections back. The last enabled index-1 row sets the default layer,
                // every enabled index-2 row becomes an overlay in list order, and an enabled
                // index-3 row sets the map type. Example: with every map-type row off, selected
                // stays false and mapType becomes "Normal".
                List<String> overlays = new ArrayList<>();
                boolean selected = false;
                for (MapView2.LayerItem traffic : items) {
                    switch (traffic.getIndex()) {
                        case 1:
                            if (traffic.isEnabled()) {
                                mapConfig.defaultLayer = traffic.getKey();
                            }
                            break;
                        case 2:
                            if (traffic.isEnabled()) {
                                overlays.add(traffic.getKey());
                            }
                            break;
                        case 3:
                            if (traffic.isEnabled()) {
                                mapConfig.mapType = traffic.getKey();
                                selected = true;
                            }
                            break;
                    }
                }
                if (!selected) {
                    mapConfig.mapType = "Normal";
                }
                mapConfig.defaultOverlays = overlays;
                // Reapplies the legend, overlays and map type, saves the config, then reports the
                // selection or defers it through pendingConfig.
                loadLayers();
                applyOverlays();
                applyMapType();
                mapConfig.save(true);
                applyLayerSelection(mapConfig.defaultLayer, mapConfig.defaultOverlays, mapType);
            }
        });
        dialog.show();
        // Logs the traffic settings screen for type 1 and the radar settings screen for any other
        // type.
        if (mapType == 1) {
            AnalyticsManager.INSTANCE.trackTrafficMapSettingsScreen();
        } else {
            AnalyticsManager.INSTANCE.trackRadarMapSettingsScreen();
        }
    }

    /**
     * Starts at zoom 1, then halves the scale factor and adds one level until the factor times the
     * truncated getZoom/density value no longer exceeds distance. Example with a truncated value
     * of 2 and distance 5000: the products 313084, 156542, 78271, 39135.5, 19567.75 and 9783.875
     * all exceed 5000, and 4891.9 does not, so zoom is 7.
     */
    private int computeZoomLevel() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int zoom = 1;
        double x1 = 156_542.0;
        double x2 = metrics.density;
        // The int cast truncates toward zero, so any ratio below 1 becomes 0; with distance not
        // negative, the loop then never runs and zoom stays 1.
        double desiredDistanceInMeters = (int) (mapController.getZoom() / x2);
        // halve the scale per zoom level until the view fits within the requested distance
        while (x1 * desiredDistanceInMeters > distance) {
            x1 /= 2.0;
            zoom++;
        }
        return zoom;
    }

    /**
     * Shows the button and wires a click that requests a fresh fix every time instead of reusing
     * center; the callback does nothing when the last location is null.
     */
    private void setupLocationButton() {
        myLocationButton.setVisibility(View.VISIBLE);
        enableLocation();
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //get actual location every time
                GooglePlayLocationManager.getInstance().requestLocation(new GooglePlayLocationManager.LocationReadyListener() {
                    @Override
                    public void onLocationReady() {
                        GooglePlayLocationManager manager = GooglePlayLocationManager.getInstance();
                        Location location = manager.getLastLocation();
                        if (location != null) {
                            enableLocation();
                            center = new LatLng(location.getLatitude(), location.getLongitude());
                            if (manager.hasLocation()) {
                                // The centered icon appears only when the manager reports a
                                // location; onCameraMove and the cancel callback restore the plain
                                // icon later.
                                myLocationButton.setImageDrawable(centeredLocationIcon);
                            }
                            awaitingLocation = true;
                            // A fixed distance, so the zoom chosen for a fix does not depend on
                            // the previously configured distance.
                            distance = 5000;
                            animateToCenter();
                        }
                    }
                });
            }
        });
    }

    private void setupLayersButton() {
        layersButton.setVisibility(View.VISIBLE);
        layersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For any type other than 1, radar playback is stopped before the dialog opens.
                if (mapType == 1) {
                    showSettingsDialog();
                } else {
                    stopRadarPlayback();
                    showSettingsDialog();
                }
            }
        });
    }

    private void setupTimestampButton() {
        timestampView.setVisibility(View.VISIBLE);
        timestampView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on hasData: true calls stopRadarPlayback, false calls
                // startRadarPlayback, and each also switches the timestamp background.
                if (mapController.hasData()) {
                    stopRadarPlayback();
                } else {
                    startRadarPlayback();
                }
            }
        });
    }

    /**
     * Calls hideLayers only when coarse location permission is already granted; nothing here
     * requests the permission.
     */
    private void enableLocation() {
        //noinspection ResourceType
        if (ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mapController.hideLayers();
        }
    }

    /**
     * The playing background marks an active playback until stopRadarPlayback restores the default
     * one.
     */
    private void startRadarPlayback() {
        mapController.refresh();
        timestampView.setBackgroundResource(R.drawable.frn_radar_timestamp_playing);
    }

    private void stopRadarPlayback() {
        mapController.zoomIn();
        timestampView.setBackgroundResource(R.drawable.frn_radar_timestamp_default);
        // Resets the text to the now label; onFrameChanged overwrites it on the next frame.
        timestampView.setText(R.string.frn_now);
    }

    /**
     * Installs the camera-move listener, then replays deferred work in a fixed order: flagged
     * mode, plain reset, camera update, layer selection. mapInitialized is cleared first, so the
     * replayed showMap calls take their immediate branch instead of deferring again.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapInitialized = false;
        mapController.setCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                CameraPosition position = mapController.getCameraPosition();
                if (position != null) {
                    // Every move copies the camera target into center and pushes it to the
                    // controller through updateCenter.
                    center = new LatLng(position.target.latitude, position.target.longitude);
                    updateCenter();
                    // Steps the follow state: true becomes false, false becomes null with the
                    // plain icon, and null stays null.
                    if (cameraFollowing != null) {
                        if (cameraFollowing) {
                            cameraFollowing = false;
                        } else {
                            cameraFollowing = null;
                            myLocationButton.setImageDrawable(locationIcon);
                        }
                    }
                }
            }
        });

        if (pendingMode) {
            reloadMapWithFlag();
        }
        if (pendingReset) {
            reloadMap();
        }
        if (pendingCameraUpdate) {
            applyCenterAndZoom();
        }
        // The layer selection is replayed only when a config has been supplied.
        if (pendingConfig && mapConfig != null) {
            applyLayerSelection(mapConfig.defaultLayer, mapConfig.defaultOverlays, mapType);
        }
    }

    /**
     * DateFormat.format treats the boxed long as epoch milliseconds.
     */
    @Override
    public void onFrameChanged(long date) {
        timestampView.setText(timeFormat.format(date));
    }

    /**
     * Wraps the dialog's own list, so in-place edits appear after notifyDataSetChanged.
     */
    private static class MapSettingsAdapter extends BaseAdapter {

        private List<MapView2.LayerItem> items;

        public MapSettingsAdapter(List<MapView2.LayerItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public MapView2.LayerItem getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused by cast, which relies on this adapter being the only
            // source of the list's rows.
            MapSettingItemView settingsView = convertView != null ? (MapSettingItemView) convertView : new MapSettingItemView(parent.getContext());
            settingsView.bindItem(getItemAt(position));
            return settingsView;
        }
    }

    private static class MapSettingItemView extends RelativeLayout {

        /**
         * Created and tinted once, then shared by every row instance.
         */
        private static Drawable checkIcon;

        private CustomTextView titleView;
        private ImageView selectedIcon;

        public MapSettingItemView(Context context) {
            super(context);
            inflate(context, R.layout.frn_list_item_traffic_map_setting, this);
            titleView = (CustomTextView) findViewById(R.id.frn_text_title);
            selectedIcon = (ImageView) findViewById(R.id.frn_image_selected);
            if (checkIcon == null) {
                checkIcon = getResources().getDrawable(R.drawable.frn_ic_check_black);
                int color = getResources().getColor(R.color.frn_traffic_map_setting_item);
                checkIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }

        public void bindItem(MapView2.LayerItem item) {
            titleView.setText(item.getName());
            // Index 0 gets header styling and no check; indexes 1 to 3 get item styling and a
            // check only when enabled. Any other index keeps whatever style a recycled view last
            // had.
            switch (item.getIndex()) {
                case 0:
                    applyHeaderStyle();
                    break;
                case 1:
                case 2:
                case 3:
                    applyItemStyle();
                    selectedIcon.setImageDrawable(item.isEnabled() ? checkIcon : null);
                    break;
            }
        }

        private void applyHeaderStyle() {
            titleView.setTextColor(getResources().getColor(R.color.frn_traffic_map_setting_header));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.frn_map_setting_header));
            // Clears the check so an item row recycled as a header shows none.
            selectedIcon.setImageDrawable(null);
        }

        private void applyItemStyle() {
            titleView.setTextColor(getResources().getColor(R.color.frn_traffic_map_setting_item));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.frn_map_setting_item));
        }
    }
}
