/*
 * Keeps a tile overlay on the Google map in step with the layer chosen in the SettingsEditor.
 * start registers for settings changes and calls reload. reload fetches frames on a new thread and
 * posts them back to a main-looper handler, where a generation counter drops the results of any
 * load overtaken by a later one. onFramesLoaded shows the last frame, starts the nextFrame loop in
 * LOOPING mode, tells the result listeners and schedules poll after the layer's period. stop
 * cancels both runnables and unregisters; destroy also removes the tile overlay and drops all
 * listeners.
 */
package com.belronor.android.framework.map.overlay.rasterlayer;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.belronor.android.framework.map.overlay.MapOverlay;
import com.belronor.android.framework.map.overlay.dataprovider.DataKind;
import com.belronor.android.framework.map.overlay.dataprovider.DataSeries;
import com.belronor.android.framework.map.overlay.dataprovider.TileSourceLoader;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;
import com.belronor.android.framework.map.settings.MapSettings;
import com.belronor.android.framework.map.settings.sweep.LayerSettings;
import com.belronor.android.framework.map.settings.sweep.LayerStyle;
import com.belronor.android.framework.map.settings.sweep.PlaybackMode;
import com.belronor.android.framework.map.settings.sweep.SettingsEditor;
import com.belronor.android.framework.map.settings.sweep.SettingsListener;
import com.belronor.android.framework.map.settings.sweep.SettingsSnapshot;
import com.belronor.android.framework.map.settings.sweep.TimeDirection;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The selected raster layer: its frames are fetched in the background on start, on each settings
 * change and again after the layer's polling period, and drawn as a tile overlay on the map. The
 * newest frame is shown; in looping mode the frames are shown in turn.
 */
public class RasterLayerOverlay extends MapOverlay implements SettingsListener {

    /**
     * Pause between frames while looping, in ms, as Handler.postDelayed takes it.
     */
    private static final long FRAME_DELAY = 500;

    private final MapSettings settings;
    private final TileSourceLoader loader;
    /**
     * Bound to the main looper, so poll, nextFrame and every applied load result run on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write sets let listeners be added or removed while others are being told, without
     * disturbing the loop; a listener added twice is held once.
     */
    private final Set<RasterLayerUpdateListener> updateListeners = new CopyOnWriteArraySet<>();
    private final Set<RasterLayerResultListener> resultListeners = new CopyOnWriteArraySet<>();
    /**
     * volatile so a change made by start or stop is seen by the posted runnables, whatever thread
     * made it.
     */
    private volatile boolean running;
    /**
     * PAST until a settings snapshot gives a direction.
     */
    private TimeDirection direction = TimeDirection.PAST;
    /**
     * Replaced only by a non-empty load result, so a failed or empty load leaves the previous
     * frames in place.
     */
    private List<ITileMap> frames = Collections.emptyList();
    private int frameIndex;
    private TileOverlay tileOverlay;
    private LayerSettings shownLayer;
    /**
     * Raised by each reload that gets past the null-layer check; a finished load is applied only
     * if no later reload has started since.
     */
    private int reloadGeneration;

    /**
     * Posted after each applied load. reload first removes any pending poll, and a reload with no
     * layer posts none, so polling pauses until the settings change.
     */
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            reload();
        }
    };

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling itself once stopped or when there are no frames. Example: with 3
            // frames at index 2, the next index is (2+1)%3 = 0, so the loop wraps to the first
            // frame.
            if (running && !frames.isEmpty()) {
                showFrame((frameIndex + 1) % frames.size());
                handler.postDelayed(this, FRAME_DELAY);
            }
        }
    };

    RasterLayerOverlay(MapSettings settings, TileSourceLoader loader) {
        this.settings = settings;
        this.loader = loader;
    }

    public void addListener(RasterLayerUpdateListener listener) {
        updateListeners.add(listener);
    }

    public void removeListener(RasterLayerUpdateListener listener) {
        updateListeners.remove(listener);
    }

    public void addListener(RasterLayerResultListener listener) {
        resultListeners.add(listener);
    }

    public void removeListener(RasterLayerResultListener listener) {
        resultListeners.remove(listener);
    }

    /**
     * Does nothing while already running; otherwise it registers for settings changes and loads at
     * once.
     */
    public void start() {
        if (!running) {
            running = true;
            settings.getSetting(SettingsEditor.class).addListener(this);
            reload();
        }
    }

    /**
     * May be called when already stopped. A load still on its thread finishes, but onFramesLoaded
     * drops its result because running is false.
     */
    public void stop() {
        running = false;
        settings.getSetting(SettingsEditor.class).removeListener(this);
        handler.removeCallbacks(poll);
        handler.removeCallbacks(nextFrame);
    }

    /**
     * Also takes the tile overlay off the map; listeners must be added again for any later use.
     */
    public void destroy() {
        stop();
        if (tileOverlay != null) {
            tileOverlay.remove();
            tileOverlay = null;
        }
        updateListeners.clear();
        resultListeners.clear();
    }

    @Override
    public void onRasterLayerSettingsChanged(SettingsSnapshot snapshot) {
        // The direction is updated even while stopped, so the next start loads with it; a null
        // direction falls back to PAST.
        direction = snapshot.getTimeDirection() != null ? snapshot.getTimeDirection() : TimeDirection.PAST;
        if (running) {
            reload();
        }
    }

    /**
     * Fetches the frames of the editor's layer on a worker thread; the result is drawn and told on
     * the main thread.
     */
    private void reload() {
        // Any pending poll is cancelled because this load replaces it, and onFramesLoaded
        // schedules the next one.
        handler.removeCallbacks(poll);
        final LayerSettings layer = settings.getSetting(SettingsEditor.class).getLayer();
        // With no layer chosen, nothing loads and no poll stays queued; the frames already shown
        // remain.
        if (layer == null) {
            return;
        }
        // Copied into finals so the worker uses this call's direction, even if a settings change
        // replaces direction meanwhile.
        final TimeDirection currentDirection = direction;
        // Example: reloads A then B take generations 1 and 2; if A finishes last, 1 != 2 and its
        // result is dropped.
        final int generation = ++reloadGeneration;
        // Listeners hear that a load began on the thread that called reload.
        for (RasterLayerUpdateListener listener : updateListeners) {
            listener.onRasterLayerUpdateStarted();
        }
        // A new thread for every load. An older thread is not stopped when a newer load starts;
        // its result is simply ignored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ITileMap> loaded = loadFrames(layer, currentDirection);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread, where reloadGeneration was last raised by
                        // the newest load that has reached this point.
                        if (generation == reloadGeneration) {
                            onFramesLoaded(layer, loaded);
                        }
                    }
                });
            }
        }, "RasterLayerOverlay").start();
    }

    /**
     * Null when the layer's frames can't be had.
     */
    List<ITileMap> loadFrames(LayerSettings layer, TimeDirection currentDirection) {
        // Collects, by data kind, the ids the layer needs for this direction, then wraps each set
        // in a DataSeries for loadTiles.
        final Map<DataKind, Set<String>> ids = new EnumMap<>(DataKind.class);
        layer.getDataCollector().addTo(ids, currentDirection);
        final Map<DataKind, DataSeries> series = new EnumMap<>(DataKind.class);
        for (Map.Entry<DataKind, Set<String>> entry : ids.entrySet()) {
            series.put(entry.getKey(), new DataSeries(entry.getValue()));
        }
        // Results are keyed by source id.
        final Map<String, List<ITileMap>> tiles = currentDirection.loadTiles(series, loader);
        final List<ITileMap> loaded = tiles.get(currentDirection.getSourceId(layer));
        // The layer's own source is preferred, otherwise the first entry in the map's iteration
        // order. Null comes back only when the layer's source has no entry (or a null entry) and
        // the map is empty.
        return loaded != null || tiles.isEmpty() ? loaded : tiles.values().iterator().next();
    }

    private void onFramesLoaded(LayerSettings layer, List<ITileMap> loaded) {
        // A load finishing after stop is dropped: no listener is told and no poll is scheduled.
        if (!running) {
            return;
        }
        final List<Long> times = new ArrayList<>();
        // A null or empty load keeps the previous frames and shownLayer, and listeners get a
        // result with no times.
        if (loaded != null && !loaded.isEmpty()) {
            frames = loaded;
            shownLayer = layer;
            for (ITileMap frame : loaded) {
                times.add(frame.getTime());
            }
            // Shows the last frame loaded.
            showFrame(loaded.size() - 1);
            // Any pending loop step is cancelled before a new loop may be posted, so only one loop
            // steps the frames.
            handler.removeCallbacks(nextFrame);
            if (PlaybackMode.LOOPING == settings.getSetting(SettingsEditor.class).getDisplayMode()) {
                handler.postDelayed(nextFrame, FRAME_DELAY);
            }
        }
        // An empty but non-null load counts as SUCCESS with no times; only null gives FAILED.
        final RasterLayerUpdateResult result = new RasterLayerUpdateResult(layer, times,
                loaded != null ? RasterLayerUpdateResult.Status.SUCCESS : RasterLayerUpdateResult.Status.FAILED);
        for (RasterLayerResultListener listener : resultListeners) {
            listener.onRasterLayerUpdated(result);
        }
        // The next poll runs layer.getPeriod() ms later, whether the load worked or failed.
        handler.postDelayed(poll, layer.getPeriod());
    }

    /**
     * The configured transparency as the map's 0 (opaque) to 1 (invisible).
     */
    private static float getTransparency(LayerStyle style) {
        // Example: if toAlpha gives 255, transparency is 1 - 255/255 = 0 (opaque); if it gives 51,
        // transparency is 1 - 51/255 = 0.8. A missing style or curve gives 0.
        return style != null && style.getAlphaCurve() != null ? 1f - style.getAlphaCurve().toAlpha(style.getAlpha()) / 255f : 0f;
    }

    private void showFrame(int index) {
        // The index is stored first, so nextFrame steps on from here even when no map is attached.
        frameIndex = index;
        // Listeners are told before the map check, so they hear of the frame even without a map.
        for (RasterLayerUpdateListener listener : updateListeners) {
            listener.onRasterLayerFrameShown(index, frames.size(), frames.get(index).getTime());
        }
        // Without a controller or a map, only the listeners learn of the frame.
        final GoogleMap map = controller != null ? controller.getMap() : null;
        if (map == null) {
            return;
        }
        // Captured in a final local so the tile provider keeps serving this frame's URLs after
        // frameIndex moves on.
        final ITileMap frame = frames.get(index);
        final TileOverlay previous = tileOverlay;
        tileOverlay = map.addTileOverlay(new TileOverlayOptions()
                .tileProvider(new UrlTileProvider(256, 256) {
                    @Override
                    public URL getTileUrl(int x, int y, int zoom) {
                        try {
                            return new URL(frame.getTileUrl(x, y, zoom));
                        } catch (MalformedURLException ex) {
                            // A null URL tells the Maps tile provider there is no tile at that
                            // position.
                            return null;
                        }
                    }
                })
                .zIndex(shownLayer.getZIndex())
                .transparency(getTransparency(shownLayer.getStyle())));
        // The old overlay is removed only after the new one is added, so the map is not left
        // without the layer between frames.
        if (previous != null) {
            previous.remove();
        }
    }
}
