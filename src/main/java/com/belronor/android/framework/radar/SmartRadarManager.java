package com.belronor.android.framework.radar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.belronor.android.framework.R;
import com.belronor.android.framework.map.MapLayer;
import com.belronor.android.framework.map.WsiMapView;
import com.belronor.android.framework.map.settings.DebugLog;
import com.belronor.android.framework.map.settings.sweep.LengthUnit;
import com.belronor.android.framework.map.settings.sweep.SweepArmLength;
import com.belronor.android.framework.map.settings.sweep.SweepArmSpeed;
import com.belronor.android.framework.utils.GeoUtils2;
import com.belronor.android.framework.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Puts a marker on each radar, makes the overlay of the best-placed online radar active after each
 * camera stop, and shows and hides markers by zoom. The static fields below are shared by every
 * instance.
 */
public class SmartRadarManager implements GoogleMap.OnCameraIdleListener,
		GoogleMap.OnMarkerClickListener {

	public static boolean simulationEnabled = false;

	public static int radarOnIconRes = R.drawable.radar_on;
	public static int radarOffIconRes = R.drawable.radar_off;
	public static int radarActiveIconRes = R.drawable.radar_active;
	/**
	 * A value of 0 skips the green highlight polygon in simulation.
	 */
	public static int highlightRange = 0;
	/**
	 * A value of 0 switches the closest-radar test in distanceToRadar to use the inner bounds
	 * only.
	 */
	public static double distanceFactor = 0.0;
	public static boolean hideOverlapping = false;
	public static String defaultRadarId ="0794";
	/**
	 * change minimum zoom level to show radar
	 */
	public static double minCameraDistance = 20;

	private BitmapDescriptor onIcon;

	private BitmapDescriptor offIcon;
	private BitmapDescriptor activeIcon;
	private final WeakReference<WsiMapView> mapViewRef;

	private final WeakReference<RadarStatusManager> radarStatusManagerRef;

	private Listener listener;
	private boolean isFarView = true;
	private boolean started = false;
	private final StatusReceiver statusReceiver;

	private final Map<String, Marker> markers;
	private Map<String, RadarStatus> radars;
	private final Context context;

	/**
	 * Throws a NullPointerException when the map view has no radar status manager.
	 */
	public SmartRadarManager(WsiMapView mapView) throws NullPointerException {
		markers = new HashMap<String, Marker>();

		statusReceiver = new StatusReceiver();
		context = mapView.getContext();
		mapViewRef = new WeakReference<>(mapView);
		final RadarStatusManager radarStatusManager = mapView
				.getRadarStatusManager();
		if (radarStatusManager == null) {
			throw new NullPointerException(
					"Radar Status Manager not available, see WSIMapView.setRadarIds(Set)");
		}
		// The references are weak, so this manager does not keep the view or the status manager
		// alive.
		radarStatusManagerRef = new WeakReference<>(radarStatusManager);
		radars = radarStatusManagerRef.get().getRadarStatuses();
		started = false;
	}

	private double distanceToRadar(RadarStatus radar, LatLngBounds regionBounds) {

		// For example, range 230 with distanceFactor 1.5 gives 345, which is rounded before it is
		// passed to getBounds.
		double rangeMeters = radar.range * distanceFactor;

		LatLngBounds outerBounds = radar.getBounds(false,
				roundToInt(rangeMeters));
		LatLngBounds innerBounds = radar.getBounds(true, highlightRange);
		boolean atRegionCenter;
		// With distanceFactor 0 the outer bounds are not used, so a radar only counts when the
		// visible region lies inside its inner bounds. In both cases no corner of the inner bounds
		// may fall inside the region.
		if (distanceFactor != 0) {
			atRegionCenter = !overlaps(regionBounds, innerBounds)
					&& containsAll(outerBounds, regionBounds);
		} else {
			atRegionCenter = !overlaps(regionBounds, innerBounds)
					&& containsAll(innerBounds, regionBounds);
		}

		double distanceKms;
		if (atRegionCenter) {
			float[] result = new float[1];
			Location.distanceBetween(radar.location.latitude,
					radar.location.longitude,
					regionBounds.getCenter().latitude,
					regionBounds.getCenter().longitude, result);
			// distanceBetween gives metres, so 12500 m becomes 12.5 km.
			distanceKms = result[0] / 1000.0;
		} else {
			// Double.MAX_VALUE means "not a candidate"; onCameraIdle tests for this exact value.
			distanceKms = Double.MAX_VALUE; // can't be closest
		}
		return distanceKms;
	}

	private static int roundToInt(double value) {
		return (int) Math.round(value);
	}

	private LatLngBounds scaleBounds(LatLngBounds bounds, double ratio) {
		// The ratio is folded to at most 1, so the bounds only ever shrink. A 1080x1920 view gives
		// 0.5625, and so does 1920x1080.
		if (ratio > 1.0) {
			ratio = 1 / ratio;
		}
		LatLng center = bounds.getCenter();
		double latSpan = bounds.northeast.latitude - center.latitude;
		// Both half-spans shrink by the same ratio around the center. With center lat 40, north
		// lat 42 and ratio 0.5, the result runs from lat 39 to lat 41.
		latSpan *= ratio;
		double lonSpan = bounds.northeast.longitude - center.longitude;
		lonSpan *= ratio;
		LatLng ne = new LatLng(center.latitude + latSpan, center.longitude
				+ lonSpan);
		LatLng sw = new LatLng(center.latitude - latSpan, center.longitude
				- lonSpan);
		LatLngBounds newBounds = LatLngBounds.builder().include(ne).include(sw)
				.build();
		return newBounds;
	}

	/**
	 * For an online radar add a local radar layer for it. Otherwise, or if
	 * that fails, find a layer in the map that matches the default radar and
	 * make it the active layer.
	 * 
	 * @param status
	 *            The radar, can be null.
	 * @param forceShow
	 *            Add the layer even if the radar's layer is already active.
	 * @return The new layer, the found layer when status is null, otherwise
	 *         null.
	 */
	private MapLayer selectActiveLayer(RadarStatus status, boolean forceShow) {
		WsiMapView mapView = getMapView();
		MapLayer activeLayer = mapView.getWSIMap().getSelectedLayer();
		if (status != null && status.isOnline()) {
			DebugLog.debug("SmartRadarManager",
					"setActiveRadarLayer " + status.site);

			// refresh passes forceShow true, so the overlay is added again with the radar's
			// current range and location.
			if (!forceShow && activeLayer.getKey().equals(status.layerId)) {
				// already active
				return null;
			}
			final RadarAttribute radarAttribute = radarStatusManagerRef.get()
					.getAttributes().get(status.layerId);

			if (radarAttribute != null) {
				SweepArmLength sweepArmLength = new SweepArmLength(
						LengthUnit.KILOMETERS, status.range);

				final SweepArmSpeed sweepArmSpeed = radarAttribute.style;
				final float opacity = radarAttribute.opacity;
				final LatLng location = status.location;
				final int priority = radarAttribute.priority;

				activeLayer = mapView.addLocalRadarOverlay(status.layerId,
						radarAttribute.label, location, sweepArmLength,
						sweepArmSpeed, opacity, priority);
				if (activeLayer != null) {
					return activeLayer;
				}
			}
			DebugLog.error("SmartRadarManager",
					"Failed to set active radar layer " + status.site);
		}
		/*
		 * Else the original selected radar is no longer available - try to find
		 * something that will replace it...
		 */
		List<MapLayer> layers = mapView.getWSIMap().getLayers();
		if (layers == null || layers.size() == 0) {
			return null;
		}

		// prefer the layer of the default radar, if one is set
		for (MapLayer layer : layers) {

			if (!TextUtils.isEmpty(defaultRadarId)) {

				if (layer.getParameters() != null) {
					Collection<String> bin = layer.getParameters().values();
					for (String values : bin) {
						if (StringUtils.isEqual(SmartRadarManager.defaultRadarId,
								values)) {
							if (activeLayer != layer) {
								mapView.getWSIMap().selectLayer(layer);
							}
							// When a status is given, the layer is activated but null is returned.
							// Callers only flash the info window on a non-null result.
							return status != null ? null : layer;
						}
					}
				}
			} else {
				if (matchesRadarId(layer)) {
					// show the layer if required
					if (activeLayer != layer) {
						mapView.getWSIMap().selectLayer(layer);
					}
					return status != null ? null : layer;
				}
			}
		}
		return null;
	}

	/**
	 * Draw a closed polygon around the bounds with the given color.
	 * 
	 * @param map
	 *            The map.
	 * @param bounds
	 *            The bounds.
	 * @param color
	 *            The color.
	 */
	private void drawPolygon(GoogleMap map, LatLngBounds bounds, int color) {
		LatLng nw = new LatLng(bounds.northeast.latitude,
				bounds.southwest.longitude);
		LatLng se = new LatLng(bounds.southwest.latitude,
				bounds.northeast.longitude);
		map.addPolygon(new PolygonOptions().add(nw, bounds.northeast, se,
				bounds.southwest, nw).strokeColor(color));
	}

	/**
	 * Whether any corner of b lies inside a.
	 */
	private static boolean overlaps(LatLngBounds a, LatLngBounds b) {
		LatLng nw = new LatLng(b.northeast.latitude, b.southwest.longitude);
		LatLng se = new LatLng(b.southwest.latitude, b.northeast.longitude);
		return a.contains(b.northeast) || a.contains(b.southwest)
				|| a.contains(nw) || a.contains(se);
	}

	/**
	 * Whether all 4 corners of b lie inside a.
	 */
	private static boolean containsAll(LatLngBounds a, LatLngBounds b) {
		LatLng nw = new LatLng(b.northeast.latitude, b.southwest.longitude);
		LatLng se = new LatLng(b.southwest.latitude, b.northeast.longitude);
		return a.contains(b.northeast) && a.contains(b.southwest)
				&& a.contains(nw) && a.contains(se);
	}

	private RadarStatus radarForMarker(Marker marker) {
		String radarId = (String) marker.getTag();
		synchronized (radars) {
			return radars.get(radarId);
		}
	}

	private void refresh(boolean changed) {
		if (updateMarkers() || changed) {
			WsiMapView wsiMapView = getMapView();
			MapLayer activeLayer = wsiMapView.getWSIMap().getSelectedLayer();
			String currentActiveLayerKey = activeLayer.getKey();
			// If the active layer key is not a radar key, get returns null and selectActiveLayer
			// falls back to the layer matching defaultRadarId.
			selectActiveLayer(radars.get(currentActiveLayerKey), true);
			onCameraIdle();

			if (listener != null) {
				listener.onRadarsChanged(radars.values());
			}

		}
	}

	private WsiMapView getMapView() {
		return mapViewRef.get();
	}

	/**
	 * Remove all markers from the map.
	 */
	private void removeMarkers() {
		synchronized (radars) {
			for (Marker marker : markers.values()) {
				marker.remove();
			}
			markers.clear();
		}
	}

	/**
	 * Needs a map and radar data to work. Adds a marker for each radar,
	 * re-creates markers whose radar moved or changed online state, removes
	 * markers of radars that are gone and updates all markers.
	 */
	private boolean updateMarkers() {
		boolean changeHappened = false;
		// Markers are only touched while the map is ready and the manager is started. Otherwise
		// this returns false, so refresh(false) does nothing.
		if (!getMapView().isMapReady() || !started) {
			DebugLog.debug("SmartRadarManager", "updateMarkers changed="
					+ changeHappened);
			return changeHappened;
		}
		GoogleMap map = getMapView().getGoogleMap();

		MapLayer activeLayer = getMapView().getWSIMap().getSelectedLayer();
		final boolean zoomedOut = isZoomedOut(map);

		synchronized (radars) {
			/*
			 * With simulation enabled, the first run (no markers yet) draws
			 * the radar bounds.
			 */
			boolean isSimulating = markers.size() == 0 && simulationEnabled;
			/*
			 * Check radarStatus against existing marker info,
			 * moved/added/deleted as needed.
			 */
			for (RadarStatus status : radars.values()) {
				String radarId = status.layerId;
				LatLng location = status.location;
				boolean shouldAdd = false;
				Marker marker = markers.get(radarId);
				if (marker == null) {
					/*
					 * Check to see if need to add a new marker.
					 */
					shouldAdd = true;
				} else {
					// The z-index marks the online state: 2.0 for online and 1.0 for offline, as
					// set in addMarker below. Changing either value there without changing it here
					// breaks the detection of status changes.
					boolean markerOnline = marker.getZIndex() == 2.0f;
					/*
					 * See if existing marker needs to be moved.
					 */
					boolean needChange = GeoUtils2.distanceKm(marker.getPosition(),
							location) > 1.0;
					/*
					 * See if existing marker's online/offline status has
					 * changed.
					 */
					needChange = needChange || (markerOnline != status.isOnline());
					if (needChange && simulationEnabled) {
						if (GeoUtils2.distanceKm(marker.getPosition(), location) > 1.0) {
							DebugLog.debug("SmartRadarManager", String.format(
									"Moved from %f,%f to %f,%f",
									marker.getPosition().latitude,
									marker.getPosition().longitude,
									status.location.latitude,
									status.location.longitude));
						}
						if (markerOnline != status.isOnline()) {
							DebugLog.debug("SmartRadarManager", String.format(
									"Changed from %b to %b", markerOnline,
									status.isOnline()));
						}
					}

					shouldAdd = shouldAdd || needChange;
				}
				// The old marker is removed before the new one is added, because both are stored
				// under the same radar id.
				if (shouldAdd) {
					/* 1. remove from map, if exist */
					if (marker != null) {
						marker.remove();
						markers.remove(radarId);
					}

					/* 2. add to map */
					final RadarAttribute radarAttributes = radarStatusManagerRef
							.get().getAttributes().get(status.layerId);
					String title = radarAttributes != null ? radarAttributes.label
							: status.site;
					marker = map.addMarker(new MarkerOptions()
							.title(title)
							.snippet(
									String.format(
											"Range %d km\nLast update:\n%s",
											status.range, status.lastUpdated))
							.position(location)
							.zIndex(status.isOnline() ? 2.0f : 1.0f));
					// 3. mark it as belongs to radarId
					marker.setTag(status.layerId);
					// 4. store marker to preserve ability to
					// remove map info and delete marker, if
					// it turn out from updated catalog, we need
					// to remove it
					markers.put(radarId, marker);

					/*
					 * Hide an offline marker that is close to another radar.
					 */
					if (hideOverlapping && !status.isOnline()) {
						// An offline marker is hidden if any other radar lies within 100 km. The
						// equals test skips the radar itself.
						for (final RadarStatus radarInfo : radars.values()) {

							if (!radarInfo.equals(status)) {
								final double distanceInKm = GeoUtils2
										.distanceKm(radarInfo.location, location);
								if (distanceInKm < 100) {
									// this is nearby
									marker.setVisible(false);
								}
							}
						}
					}
					if (isSimulating && status.isOnline()) {
						/*
						 * Draw the radar's bounds.
						 */
						if (SmartRadarManager.distanceFactor != 0) {
							double rangeMeters = status.range
									* SmartRadarManager.distanceFactor;
							LatLngBounds expandedBounds = status.getBounds(
									false, roundToInt(rangeMeters));
							drawPolygon(map, expandedBounds, Color.BLUE);
						}
						LatLngBounds radarBounds = status.getBounds(true, 0.0);
						drawPolygon(map, radarBounds, Color.RED);

						if (SmartRadarManager.highlightRange != 0) {
							LatLngBounds highlightBounds = status.getBounds(
									true, SmartRadarManager.highlightRange);
							drawPolygon(map, highlightBounds, Color.GREEN);
						}
					}
					changeHappened = true;
				}

				if (marker != null) {
					updateMarker(marker, status, zoomedOut, activeLayer);
				}

			}

			/*
			 * Since we can't modify the markers collection while iterating over
			 * the radars collection we have to scan again and remove any
			 * markers that are now missing from radars collection.
			 */
			Set<String> currentMarkers = new HashSet<String>(markers.keySet());
			for (String radarId : currentMarkers) {
				if (!radars.containsKey(radarId)) {
					markers.get(radarId).remove();
					markers.remove(radarId);
					changeHappened = true;
				}
			}
		}
		// The click listener is set again on each update that reaches this point.
		map.setOnMarkerClickListener(this);

		DebugLog.debug("SmartRadarManager", "updateMarkers changed="
				+ changeHappened);
		return changeHappened;
	}

	public void start() {

		if (started) {
			return;
		}
		DebugLog.debug(
				"SmartRadarManager",
				String.format("start Thread=%d", Thread.currentThread()
						.getId()));

		// The icons are built on the first start only and reused after any restart.
		if (onIcon == null) {
			onIcon = BitmapDescriptorFactory.fromResource(radarOnIconRes);
			offIcon = BitmapDescriptorFactory.fromResource(radarOffIconRes);
			activeIcon = BitmapDescriptorFactory
					.fromResource(radarActiveIconRes);
		}
		radars = radarStatusManagerRef.get().getRadarStatuses();
		registerRadarStatusReceiver(context);
		// started must be true before attachToMap, because updateMarkers and onCameraIdle return
		// early while it is false.
		started = true;
		attachToMap();
		if (statusReceiver != null) {
			statusReceiver.startSimulation();
		}
	}

	private void registerRadarStatusReceiver(Context context) {
		LocalBroadcastManager.getInstance(context).registerReceiver(
				statusReceiver, new IntentFilter("radarStatus"));

	}

	/**
	 * Show the marker's info window briefly, then close the info window.
	 * 
	 * @param marker
	 *            The marker to flash, can be null.
	 */
	public void flashInfoWindow(final Marker marker) {

		if (marker != null) {
			marker.showInfoWindow();
			// The info window stays open for 1000 ms.
			getMapView().postDelayed(new Runnable() {

				@Override
				public void run() {
					marker.hideInfoWindow();
				}

			}, 1000);
		}
	}

	/**
	 * Set icon, anchor and alpha for this marker based on whether map is zoomed
	 * out and whether radar is online. Also Ask listener for overrides.
	 * 
	 * @param marker
	 *            The marker.
	 * @param status
	 *            The radar of the marker.
	 * @param zoomedOut
	 *            Whether the map is zoomed out.
	 * @param activeLayer
	 *            The active map layer.
	 */
	public void updateMarker(Marker marker, RadarStatus status,
			boolean zoomedOut, MapLayer activeLayer) {

		setLayerAlpha(zoomedOut, status.layerId, activeLayer);

		boolean activeMarker = false;
		final String activeLayerKey = activeLayer.getKey();
		if (activeLayerKey.equals(status.layerId) && status.isOnline()) {
			/* marker belongs to active layer */
			activeMarker = true;
		}

		// see if a listener class has changed something about this marker
		if (listener != null) {
			boolean allDone = listener.onMarkerUpdate(marker, status, zoomedOut,
					activeMarker);
			if (allDone) {
				return;
			}
		}
		marker.setIcon(status.isOnline() ? (activeMarker ? activeIcon : onIcon)
				: offIcon);

		// When zoomed in, the marker is made almost fully transparent instead of being removed, so
		// the overlay is not covered.
		marker.setAlpha(zoomedOut ? 1.0f : 0.01f);

		// bottom center should be the hotspot so radar doesn't disappear to
		// north when zoomed in.
		marker.setAnchor(0.5f, 1.0f);
	}

	/**
	 * Start the manager if it is not running, or stop it.
	 * 
	 * @param running
	 *            <b>true</b> enables control
	 */
	public void setRunning(boolean running) {
		/*
		 * Either start it if not already running or stop it if currently
		 * running.
		 */
		if (running) {
			if (!started) {
				start();
			}
		} else {
			stop();
		}
	}

	public void setLayerAlpha(boolean zoomedOut, String layerKey,
			MapLayer activeLayer) {
		RadarAttribute attr = radarStatusManagerRef.get().getAttributes()
				.get(layerKey);
		if (attr != null) {
			// The layer uses the attribute opacity when zoomed out and full opacity when zoomed
			// in. The map controller is only refreshed when the value actually changes.
			float alpha = zoomedOut ? attr.opacity
					: 1.0f;
			if (activeLayer.getSettings().getScale() != alpha) {
				activeLayer.getSettings().setScale(alpha);
				getMapView().getWSIMapController().refreshOverlays();
			}
		}
	}

	/**
	 * Whether the visible region is large enough to count as zoomed out. The
	 * listener may keep the previous result.
	 */
	public boolean isZoomedOut(GoogleMap gMap) {
		// The listener can freeze the previous result, which is kept in isFarView.
		if (listener != null && listener.shouldSkipZoom(this, getMapView().getGoogleMap())) {
			return isFarView;
		}
		LatLngBounds bounds = gMap.getProjection().getVisibleRegion().latLngBounds;
		// The diagonal of the visible region is compared in km. A 15 km diagonal with the default
		// 20 counts as zoomed in.
		isFarView = GeoUtils2.distanceKm(bounds.northeast, bounds.southwest) > minCameraDistance;
		return isFarView;
	}

	public boolean matchesRadarId(MapLayer layer) {

		if (layer != null && layer.getParameters() != null) {
			Collection<String> bin = layer.getParameters().values();
			for (String values : bin) {
				if (StringUtils.isEqual(SmartRadarManager.defaultRadarId, values)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Attach the manager to the map, and update.
	 */
	public void attachToMap() {
		WsiMapView mapView = getMapView();
		if (mapView.isMapReady()) {
			mapView.getWSIMap().setOnCameraIdleListener(this);
			updateMarkers();
			onCameraIdle();
			updateFromLayer(mapView.getWSIMap().getSelectedLayer());
		}
	}

	/**
	 * Decides whether the manager should run for this layer.
	 */
	public void updateFromLayer(MapLayer layer) {
		final boolean multi = layer.getSettings().isAnimated();
		final boolean toolbarId = matchesRadarId(layer);
		// The manager only runs for a multi-radar layer or a layer holding defaultRadarId. Calling
		// start again is harmless because start returns early once started.
		setRunning(toolbarId || multi);
	}

	/**
	 * Detach the manager from the map, removing listener and markers.
	 */
	public void stop() {
		// started is cleared first, so callbacks that arrive during teardown return early.
		started = false;
		DebugLog.debug(
				"SmartRadarManager",
				String.format("stop Thread=%d", Thread.currentThread()
						.getId()));
		unregisterRadarStatusReceiver(context);
		if (getMapView().isMapReady()) {
			removeMarkers();
			getMapView().getWSIMap().setOnCameraIdleListener(null);
		}
		if (statusReceiver != null) {
			statusReceiver.stopSimulation();
		}
	}

	private void unregisterRadarStatusReceiver(Context context) {
		LocalBroadcastManager.getInstance(context)
				.unregisterReceiver(statusReceiver);
	}

	/**
	 * When the camera stops (pans or zooms), find the closest radar and make it
	 * active (or clear active).
	 */
	@Override
	public void onCameraIdle() {
		WsiMapView mapView = getMapView();
		if (!mapView.isMapReady() || !started) {
			return;
		}
		DebugLog.debug("SmartRadarManager", "cameraIde");
		final GoogleMap gMap = mapView.getGoogleMap();
		RadarStatus closestRadar = null;
		double distanceKms = Double.MAX_VALUE;
		LatLngBounds regionBounds = gMap.getProjection().getVisibleRegion().latLngBounds;

		synchronized (radars) {
			/*
			 * Calculate distance to all visible radars, and show the closest
			 * one.
			 */
			for (RadarStatus radar : radars.values()) {
				if (!radar.isOnline()) {
					continue; // cannot use it
				}

				double d = distanceToRadar(radar, regionBounds);

				if (d < distanceKms) {
					closestRadar = radar;
					distanceKms = d;
				}
			}
		}
		// This branch only runs if at least one online radar qualified.
		if (distanceKms != Double.MAX_VALUE) {
			final Marker marker;
			final MapLayer layer = selectActiveLayer(closestRadar, false);
			
			if (layer != null) {
				marker = markers.get(closestRadar.layerId);
				flashInfoWindow(marker);
			}
			
		} else {
			selectActiveLayer(null, false);
		}
		updateMarkers();
	}

	/**
	 * Tapping on the radar selects it.
	 * 
	 * @param marker
	 *            The tapped marker.
	 * @return <b>true</b> if the marker belongs to a radar.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		if (!started) {
			return false;
		}
		GoogleMap gMap = getMapView().getGoogleMap();
		Projection proj = gMap.getProjection();
		// Converting to a screen point and back gives the marker position as the projection sees
		// it. The camera re-centers there at the current zoom.
		LatLng target1 = proj.fromScreenLocation(proj.toScreenLocation(marker
				.getPosition()));
		RadarStatus radar = radarForMarker(marker);
		if (radar != null) {

			// Only an online radar with a non-zero range zooms to its area.
			if (radar.range * 1000 != 0 && radar.isOnline()) {
				// Re-position to an area around the radar.
				final LatLngBounds regionBounds = gMap.getProjection()
						.getVisibleRegion().latLngBounds;
				final LatLngBounds cameraBounds = radar.getBounds(true,
						SmartRadarManager.highlightRange - 10);
				// Width over height is used to shrink the bounds so they fit the view's shape.
				final double scaleRatio = getMapView().getWidth()
						/ (double) getMapView().getHeight();
				final LatLngBounds scaledBounds = scaleBounds(cameraBounds,
						scaleRatio);
				final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(
						scaledBounds, 0);
				getMapView().getWSIMap().animateCameraWithDuration(cu, 200, null);
				MapLayer layer = selectActiveLayer(radar, false);
				if (layer != null) {
					flashInfoWindow(marker);
					updateMarkers();
				}

			} else {
				final CameraUpdate cu1 = CameraUpdateFactory.newLatLngZoom(
						target1, gMap.getCameraPosition().zoom);
				gMap.animateCamera(cu1);
			}
			// Returning true stops the map's default marker-click behaviour of opening the info
			// window and centering.
			return true; // we have handle it all
		}
		return false;
	}

	// for simulation

	private class StatusReceiver extends BroadcastReceiver {
		Thread pollThread;
		LatLng center;
		int angle = 0;
		RadarSimulator simulator;

		public void startSimulation() {
			if (simulator != null && center != null) {
				simulator.start();
			}
		}

		public void stopSimulation() {
			if (simulator != null) {
				simulator.stop();
			}
		}

		void maybeStartSimulation() {
			// The simulation needs more than one radar and is set up only once, while simulator is
			// null.
			if (SmartRadarManager.simulationEnabled
					&& radars != null && radars.size() > 1 && simulator == null) {
				/*
				 * Set up the simulation that moves a radar in a slow circle.
				 */
				simulator = new RadarSimulator();
				// The circle is centered on the location of the radar keyed 0856 at setup time.
				center = radars.get("0856").location;
				if (center != null) {
					// Start the thread.
					simulator.start();
				}
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action comes from the "radarStatus" extra. Only "radarStatusChanged" forces a
			// refresh; otherwise a refresh happens only if the markers changed.
			String action = intent.getStringExtra("radarStatus");
			boolean changed = "radarStatusChanged".equals(action);
			// The map is taken again on every broadcast, so later accesses use the newest radar
			// map.
			radars = radarStatusManagerRef.get().getRadarStatuses();
			DebugLog.debug("LocalReceiver", action + " RadarStatus radars="
					+ radars.size());

			maybeStartSimulation();

			refresh(changed);
		}

		/**
		 * Simulates radar movement.
		 */
		class RadarSimulator implements Runnable {
			public void start() {
				stop();
				StatusReceiver.this.pollThread = new Thread(this);
				StatusReceiver.this.pollThread.start();
			}

			public void stop() {
				if (StatusReceiver.this.pollThread != null) {
					StatusReceiver.this.pollThread.interrupt();
				}
			}

			@Override
			public void run() {
				while (!StatusReceiver.this.pollThread.isInterrupted()) {
					try {
						// The simulator takes a step every 5 seconds and exits when interrupted.
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						return;
					}

					boolean needsUpdate = false;
					final RadarStatus dc = radars.get("0856");
					if (dc != null) {
						needsUpdate = true;
						// Steps of 30 degrees make a full circle in 12 steps, which is 60 seconds.
						StatusReceiver.this.angle += 30;
						StatusReceiver.this.angle %= 360;
						double r = Math.toRadians(StatusReceiver.this.angle);
						// The radius is one degree: at angle 90 the latitude rises by 1 and the
						// longitude stays the same.
						double deltaLon = Math.cos(r);
						double deltaLat = Math.sin(r);
						dc.location = new LatLng(StatusReceiver.this.center.latitude
								+ deltaLat,
								StatusReceiver.this.center.longitude
										+ deltaLon);
						// The radar is reported offline at 0 and 180 degrees, so online state
						// changes are exercised too.
						final boolean online = StatusReceiver.this.angle != 0
								&& StatusReceiver.this.angle != 180;
						dc.status = online ? "online" : "offline";
					}
					final RadarStatus nc = radars.get("0854");
					if (nc != null) {
						needsUpdate = true;
						nc.status = "online";
						// The range cycles from 100 to 430 as the angle advances.
						nc.range = StatusReceiver.this.angle + 100;
					}
					if (needsUpdate) {
						// Map objects must be used on the main thread, so the refresh is posted to
						// the view.
						getMapView().post(new Runnable() {
							@Override
							public void run() {
								refresh(true);
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Callbacks for customizing the manager. A method returning <b>true</b>
	 * handles the case itself.
	 */
	public interface Listener {

		/**
		 * Called whenever markers are created or updated, usually as the map is
		 * moved around but also when external state changes. This is where you
		 * get to override any marker defaults.
		 * 
		 * @param marker
		 *            The new or updated marker.
		 * @param status
		 *            The radar of the marker.
		 * @param isZoomedOut
		 *            Whether the map is zoomed out.
		 * @param forceSelect
		 *            Whether the marker belongs to the active layer and its
		 *            radar is online.
		 * 
		 * @return <b>true</b> if the listener did the updating, <b>false</b> if
		 *         supposed to continue.
		 * 
		 * @see SmartRadarManager#updateMarker(Marker, RadarStatus, boolean, MapLayer)
		 */
		boolean onMarkerUpdate(Marker marker, RadarStatus status,
				boolean isZoomedOut, boolean forceSelect);

		/**
		 * Called when the manager checks whether the map is zoomed out.
		 * 
		 * @param manager
		 *            The manager.
		 * @param googleMap
		 *            The map.
		 * @return <b>true</b> to keep the previous zoomed-out state,
		 *         <b>false</b> to compute it from the visible region.
		 */
		boolean shouldSkipZoom(SmartRadarManager manager,
				GoogleMap googleMap);

		/**
		 * Called after the radars have changed, which can happen as status
		 * changes are received.
		 * 
		 * @param latestRadars
		 *            The radars.
		 */
		void onRadarsChanged(Collection<RadarStatus> latestRadars);
	}
}
