/*
 * Loads, polls and draws the geo data overlays that are turned on. invalidate walks all configured
 * overlays, reloading the enabled ones and clearing the disabled ones. reload downloads one
 * overlay's objects on a new thread and posts the result to the main looper. There onLoaded shows
 * markers, tells listeners and schedules the next reload. Nothing loads until start sets running.
 * stop cancels pending polls, and destroy also removes every marker and listener. Shown items are
 * kept per overlay id so onMapTap can gather the ones under a tap and open their callout.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belronor.android.framework.exception.NetworkException;
import com.belronor.android.framework.map.overlay.MapOverlay;
import com.belronor.android.framework.map.overlay.MapTapListener;
import com.belronor.android.framework.map.overlay.OverlayRenderContext;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.DebugLog;
import com.belronor.android.framework.map.settings.MapSettings;
import com.belronor.android.framework.map.settings.geodata.GeoObject;
import com.belronor.android.framework.map.settings.geodata.GeoOverlaySettings;
import com.belronor.android.framework.utils.NetworkUtils;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The geo data overlays the user turned on. Each one's objects are loaded in the background from
 * {tilesUrl}{provider layer id}/objects (with the latitude, longitude and radius parameters a
 * location-based overlay was given), again after its polling interval, and shown as markers. A tap
 * on items opens their callout.
 */
public class GeoDataOverlay extends MapOverlay implements MapTapListener, OverlayRenderContext {

    private static final String LOG_TAG = "GeoDataOverlay";
    /**
     * 300000 ms, used when an overlay has no positive polling interval.
     */
    private static final long DEFAULT_PERIOD = 5 * 60 * 1000L;

    private final Context context;
    private final MapSettings settings;
    private final String tilesUrl;
    /**
     * Bound to the main looper, so load results and polls run on the UI thread where the map and
     * its markers are changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a listener can be added or removed while a notification loop iterates over
     * the set.
     */
    private final Set<GeoOverlayUpdateListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Items currently shown, keyed by overlay id, and the only source onMapTap searches.
     */
    private final Map<String, List<GeoOverlayItem>> items = new HashMap<>();
    private final Map<String, List<Marker>> markers = new HashMap<>();
    /**
     * The pending poll for each overlay id, kept so a newer schedule can replace the older one and
     * stop can cancel all of them.
     */
    private final Map<String, Runnable> polls = new HashMap<>();
    /**
     * Checked by both reload and onLoaded, so a result that arrives after stop is dropped.
     */
    private volatile boolean running;

    GeoDataOverlay(Context context, MapSettings settings, String tilesUrl) {
        this.context = context;
        this.settings = settings;
        this.tilesUrl = tilesUrl;
    }

    public void addListener(GeoOverlayUpdateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(GeoOverlayUpdateListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        running = true;
        // Loads every enabled overlay right away rather than waiting for a poll.
        invalidate();
    }

    public void stop() {
        running = false;
        // Leaves markers in place; they go only through destroy, or through invalidate for an
        // overlay that has been turned off.
        cancelPolls();
    }

    private void cancelPolls() {
        // removeCallbacks matches the exact Runnable, so each stored poll must be the one given to
        // postDelayed.
        for (Runnable poll : polls.values()) {
            handler.removeCallbacks(poll);
        }
        polls.clear();
    }

    public void destroy() {
        stop();
        // Iterates over a copy of the keys because show removes entries from markers. Null items
        // clear each overlay's markers and items.
        for (String id : new ArrayList<>(markers.keySet())) {
            show(id, null);
        }
        listeners.clear();
    }

    /**
     * Drops the overlays turned off and loads the ones turned on afresh.
     */
    public void invalidate() {
        // Settings are read fresh on each call, so toggles made since the last call take effect
        // here.
        final GeoOverlaySettings geoSettings = settings.getSetting(GeoOverlaySettings.class);
        // Clears every schedule first. Each enabled overlay gets a new one when its load finishes.
        cancelPolls();
        for (GeoObject overlay : geoSettings.getAllOverlays().getOverlays()) {
            if (geoSettings.isEnabled(overlay.getId())) {
                reload(overlay);
            } else {
                // A disabled overlay loses its markers here. onLoaded's enabled check also drops
                // any load still in flight for it.
                show(overlay.getId(), null);
            }
        }
    }

    public void reload(final GeoObject overlay) {
        // Returns with no listener call and no new poll, so polling for such an overlay stops
        // until invalidate runs again.
        if (!running || tilesUrl == null || overlay.getProviderLayerId() == null) {
            return;
        }
        // An overlay without a data type is parsed and reported as UNKNOWN.
        final GeoDataType type = overlay.getGeoDataType() != null ? overlay.getGeoDataType() : GeoDataType.UNKNOWN;
        final String id = overlay.getId();
        for (GeoOverlayUpdateListener listener : listeners) {
            // Listeners hear of the start on the calling thread, before the download begins.
            listener.onGeoOverlayUpdateStarted(type, id);
        }
        // The tiles URL and layer id are joined with no separator. For example, base "t/" and id
        // "X" give "t/X/objects", plus the location query if there is one.
        final String url = tilesUrl + overlay.getProviderLayerId() + "/objects" + locationQuery(overlay.getParameters());
        new Thread(new Runnable() {
            @Override
            public void run() {
                GeoDataCollection loaded = null;
                try {
                    // A network or JSON failure leaves loaded null, which onLoaded then reports as
                    // a failed update.
                    loaded = GeoDataCollection.parse(type, NetworkUtils.download(url, "UTF-8"));
                } catch (NetworkException | JSONException ex) {
                    DebugLog.warn(LOG_TAG, "reload :: no objects for " + id + ": " + ex);
                }
                final GeoDataCollection collection = loaded;
                // The result, null or not, is handed back to the main thread, so markers and
                // listeners are only touched there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoaded(overlay, type, collection);
                    }
                });
            }
        }, LOG_TAG).start();
    }

    private static String locationQuery(Map<String, String> parameters) {
        // Only overlays whose parameters hold latitude get a query, and that query also carries
        // their longitude and radius values.
        if (parameters == null || !parameters.containsKey("latitude")) {
            return "";
        }
        return "?latitude=" + parameters.get("latitude") + "&longitude=" + parameters.get("longitude") + "&radius=" + parameters.get("radius");
    }

    private void onLoaded(final GeoObject overlay, GeoDataType type, GeoDataCollection collection) {
        // Drops a result that arrives after stop or after the overlay was turned off, and
        // schedules no further poll in that case.
        if (!running || !settings.getSetting(GeoOverlaySettings.class).isEnabled(overlay.getId())) {
            return;
        }
        // A failed load keeps the overlay's previous markers but still schedules the next attempt
        // below.
        if (collection == null) {
            for (GeoOverlayUpdateListener listener : listeners) {
                listener.onGeoOverlayUpdateFailed(type, overlay.getId());
            }
        } else {
            show(overlay.getId(), collection.createOverlayItems());
            for (GeoOverlayUpdateListener listener : listeners) {
                listener.onGeoOverlayUpdated(type, overlay.getId(), collection);
            }
        }
        // For example, an interval that is missing or 0 gives 300000 ms, while 60000 ms means the
        // next reload comes one minute later.
        final long period = overlay.getPollingInterval() != null && overlay.getPollingInterval().toMillis() > 0
                ? overlay.getPollingInterval().toMillis() : DEFAULT_PERIOD;
        final Runnable poll = new Runnable() {
            @Override
            public void run() {
                reload(overlay);
            }
        };
        // put returns this id's earlier poll, which is removed so that only one reload stays
        // pending per overlay.
        final Runnable previous = polls.put(overlay.getId(), poll);
        if (previous != null) {
            handler.removeCallbacks(previous);
        }
        handler.postDelayed(poll, period);
    }

    /**
     * Replaces the markers of an overlay by one for each item; null items removes them.
     */
    private void show(String overlayId, List<GeoOverlayItem> overlayItems) {
        // Old markers and items are removed even when there is no map, so a clear always takes
        // effect.
        final List<Marker> old = markers.remove(overlayId);
        if (old != null) {
            for (Marker marker : old) {
                marker.remove();
            }
        }
        items.remove(overlayId);
        final GoogleMap map = controller != null ? controller.getMap() : null;
        // With no map nothing is stored, so onMapTap never hits items that have no markers.
        if (overlayItems == null || map == null) {
            return;
        }
        items.put(overlayId, overlayItems);
        final List<Marker> added = new ArrayList<>(overlayItems.size());
        for (GeoOverlayItem item : overlayItems) {
            // The title is the item's text, or else the data type's title for the whole list. The
            // tag links the marker back to its item.
            final Marker marker = map.addMarker(new MarkerOptions()
                    .position(item.getGeoObject().getPosition())
                    .title(item.getText() != null ? item.getText() : item.getGeoObject().getDataType().getTitle(context, overlayItems)));
            marker.setTag(item);
            added.add(marker);
        }
        markers.put(overlayId, added);
    }

    @Override
    public boolean onMapTap(LatLng position, LatLngBounds hitBox) {
        // Collects items from every shown overlay. The region test converts positions through this
        // overlay's toPixels.
        final List<GeoOverlayItem> hits = new ArrayList<>();
        for (List<GeoOverlayItem> overlayItems : items.values()) {
            for (GeoOverlayItem item : overlayItems) {
                if (item.isInRegion(hitBox, this, context)) {
                    hits.add(item);
                }
            }
        }
        // Returns false when nothing is hit or the overlay is detached, so later tap listeners are
        // asked.
        if (hits.isEmpty() || controller == null) {
            return false;
        }
        controller.showGeoCallout(hits, position);
        return true;
    }

    @Override
    public void toPixels(LatLng position, PointF result) {
        // Uses the map's current projection, which needs an attached controller that has a map.
        final Point point = controller.getMap().getProjection().toScreenLocation(position);
        result.set(point.x, point.y);
    }
}
