/*
 * Manages the user's choice of raster map layer and basemap, which are loaded from an XML
 * configuration and persisted in SharedPreferences. The nested LayerConfigParser registers SAX
 * listeners for layer definitions, basemaps, local radar values, looping limits, default layer
 * lists and name overrides. In onFinished it links the parsed layers to geo overlays and fills the
 * manager's indexed layer sets. initRasterLayers then moves the ready layers for one load type
 * into the lists that getLayerMap and getBasemapLayer read, and records the defaults that reset
 * applies when no layer was stored. Setters write preferences and push a fresh snapshot to every
 * registered listener while holding the listeners lock.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.StartElementListener;
import android.sax.TextElementListener;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.dataprovider.DataKind;
import com.belronor.android.framework.map.settings.MapSettings;
import com.belronor.android.framework.map.settings.AlphaCurve;
import com.belronor.android.framework.map.settings.DebugLog;
import com.belronor.android.framework.map.settings.Interval;
import com.belronor.android.framework.map.settings.IntervalUnit;
import com.belronor.android.framework.map.settings.feature.FeatureProvider;
import com.belronor.android.framework.map.settings.geodata.GeoOverlaySettings;
import com.belronor.android.framework.map.settings.geodata.GeoObject;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayCollection;
import com.belronor.android.framework.map.settings.sweep.CompositeLayer;
import com.belronor.android.framework.map.settings.sweep.GridType;
import com.belronor.android.framework.map.settings.sweep.LayerDataCollector;
import com.belronor.android.framework.map.settings.sweep.LayerMap;
import com.belronor.android.framework.map.settings.sweep.LayerSettings;
import com.belronor.android.framework.map.settings.sweep.LayerSource;
import com.belronor.android.framework.map.settings.sweep.LayerStyle;
import com.belronor.android.framework.map.settings.sweep.LengthUnit;
import com.belronor.android.framework.map.settings.sweep.PlaybackConfig;
import com.belronor.android.framework.map.settings.sweep.PlaybackMode;
import com.belronor.android.framework.map.settings.sweep.SettingsBuilder;
import com.belronor.android.framework.map.settings.sweep.SettingsBuilderImpl;
import com.belronor.android.framework.map.settings.sweep.SettingsEditor;
import com.belronor.android.framework.map.settings.sweep.SettingsListener;
import com.belronor.android.framework.map.settings.sweep.SettingsSnapshot;
import com.belronor.android.framework.map.settings.sweep.StaticLayerSettings;
import com.belronor.android.framework.map.settings.sweep.SpeedUnit;
import com.belronor.android.framework.map.settings.sweep.SweepArmLength;
import com.belronor.android.framework.map.settings.sweep.SweepArmSpeed;
import com.belronor.android.framework.map.settings.sweep.TimeDirection;
import com.belronor.android.framework.utils.ConnectionType;
import com.belronor.android.framework.utils.Holder;
import com.belronor.android.framework.utils.NetworkUtils;
import com.belronor.android.framework.utils.ParseUtils;
import com.belronor.android.framework.utils.ResourceUtils;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;

/**
 * Reads and writes selections through the preferences inherited from BaseSettings. Several getters
 * also seed or repair missing stored values as a side effect, so a plain read can write
 * preferences.
 */
class LayerSettingsManager extends BaseSettings implements SettingsEditor {

    /**
     * Layer definitions parsed from LayerDefinitions, keyed by the LayerID text, or by the source
     * id for multi-layers. It stays null until that element has been parsed and is replaced on
     * each new parse.
     */
    private Map<String, LayerSettings> layersByName;

    /**
     * Candidate main layers for each load type key, filled in attachRasterLayers. Each set is
     * created with the NONE placeholder first, so that placeholder comes first when the set is
     * iterated.
     */
    private SparseArray<Set<LayerSettings>> layerSetsByIndex;
    /**
     * Basemap layers from the last BasemapLayers element; attachBasemapLayers builds a new set
     * each time it runs.
     */
    private Set<LayerSettings> secondaryLayers;
    /**
     * Set by collectOverlayLayers when a default-active id names a layer rather than a geo
     * overlay, with the last matching id winning. reset selects it only when no layer type was
     * stored.
     */
    private LayerSettings fallbackLayer;
    /**
     * Geo overlays listed as default-active for the load type. reset enables them only when no
     * layer type was stored.
     */
    private Set<GeoObject> pendingDataItems;

    /**
     * Caches the layer that getLayer returns for each (main id, basemap id) pair, so a merged
     * CompositeLayer is built and initialized only once per combination.
     */
    private final PairKeyedLayerMap pairLayerCache = new PairKeyedLayerMap();

    /**
     * Shared builder that updateLayerSettings mutates. It is touched only while the listeners lock
     * is held, so two snapshot builds cannot interleave.
     */
    private final SettingsBuilder layerOptions = new SettingsBuilderImpl();
    private final LayerConfigurationSource layerProvider;

    /**
     * Insertion-ordered, so listeners are notified in registration order. The set also serves as
     * the lock that guards layerOptions.
     */
    private final Set<SettingsListener> listeners = new LinkedHashSet<SettingsListener>();
    /**
     * Ready main layers chosen by initRasterLayers. getLayerMap returns this map, and
     * getSourceLayer searches it.
     */
    private final LayerMap futureLayerList = new LayerMap();
    /**
     * Ready basemap layers chosen by initRasterLayers; getBasemapLayer looks up stored basemap ids
     * here.
     */
    private final LayerMap pastLayerList = new LayerMap();
    /**
     * Layers that initRasterLayers skipped because they had no layer id or had a geo object that
     * was not yet available; the future set takes main layers and the past set takes basemaps.
     */
    private final Set<LayerSettings> rejectedFutureLayers = new LinkedHashSet<LayerSettings>();
    private final Set<LayerSettings> rejectedPastLayers = new LinkedHashSet<LayerSettings>();
    /**
     * Default-active id lists per load type key. collectOverlayIds writes them, and
     * collectOverlayLayers reads them, using key 1 as the fallback.
     */
    private final SparseArray<Set<String>> overlayIdsByType = new SparseArray<Set<String>>();
    /**
     * Provider layer ids per DataKind, gathered from each accepted layer's data collector for
     * every time direction.
     */
    private final Map<DataKind, Set<String>> configuredProviderLayerIds = new EnumMap<DataKind, Set<String>>(DataKind.class);

    private final String layerTypeKey;
    private final String basemapLayerTypeKey;
    private final String timeDisplayModeKey;
    private final String dataDisplayModeKey;
    private final String sweepingGridKey;

    /**
     * The preference keys are resolved from string resources once here, so every accessor reads
     * and writes the same names.
     */
    LayerSettingsManager(final Context context, MapSettings config, LayerConfigurationSource provider, SharedPreferences preferences) {
        super(context, config, preferences);

        this.layerProvider = provider;

        layerTypeKey = this.context.getString(R.string.layer_type);
        basemapLayerTypeKey = this.context.getString(R.string.basemap_layer_type);
        timeDisplayModeKey = this.context.getString(R.string.layer_time_display_mode);
        dataDisplayModeKey = this.context.getString(R.string.layer_data_display_mode);
        sweepingGridKey = this.context.getString(R.string.sweeping_radar_grid);
    }

    @Override
    public Set<String> getProviderLayerIds(DataKind kind) {
        // Returns null for a kind that no accepted layer contributed to, because EnumMap.get
        // yields null for an absent key.
        return configuredProviderLayerIds.get(kind);
    }

    @Override
    public void reset() {
        // A stored type that LayerNameMapper maps to a different value is rewritten with the
        // mapped value. The local variable keeps the string read here, and the null check below
        // uses it.
        String type = preferences.getString(layerTypeKey, null);
        if (!TextUtils.isEmpty(type)) {
            String mapped = LayerNameMapper.mapName(type);
            if (!type.equals(mapped)) {
                preferences.edit().putString(layerTypeKey, mapped).apply();
            }
        }

        boolean none = false;

        // Only a missing stored type counts as having no selection. It is recorded as "NONE" and
        // the defaults gathered by collectOverlayLayers are applied. An empty string is neither
        // mapped nor treated as missing.
        if (type == null) {
            preferences.edit().putString(layerTypeKey, "NONE").apply();
            none = true;
        }

        if (none) {
            // setLayer overwrites the "NONE" just written with the fallback layer's id and
            // notifies listeners. This needs initRasterLayers to have run first; otherwise
            // fallbackLayer and pendingDataItems are still unset and nothing is applied.
            if (fallbackLayer != null) {
                setLayer(fallbackLayer);
            }
            if (pendingDataItems != null && !pendingDataItems.isEmpty()) {
                final GeoOverlaySettings registry = settingsRegistry.getSetting(GeoOverlaySettings.class);
                // Each pending geo overlay is switched on, with null passed as the third argument.
                for (GeoObject item : pendingDataItems) {
                    registry.setOverlayEnabled(item, true, null);
                }
            }
        }
    }

    /**
     * Builds the cache key from the two data collector layer ids, using "" for a missing layer.
     * For example, main "radar" with no basemap gives ("radar", ""), and a basemap alone gives
     * ("", its id).
     */
    private Pair<String, String> layerPairKey(LayerSettings main, LayerSettings basemap) {
        return Pair.create(main == null ? "" : main.getDataCollector().getLayerId(), basemap == null ? "" : basemap.getDataCollector().getLayerId());
    }

    /**
     * Takes the candidate set for triggerLoadType and the basemap set. Layers that pass
     * isLayerReady go into futureLayerList and pastLayerList, and the rest go into the rejected
     * sets. Accepted layers add their provider ids for every TimeDirection. This must run after
     * the parser's onFinished has filled layerSetsByIndex, secondaryLayers and layersByName.
     */
    void initRasterLayers(int triggerLoadType) {
        if (layerSetsByIndex != null && layerSetsByIndex.size() != 0) {
            // A load type with no set leaves futureLayerList unchanged, so getSourceLayer then
            // finds no candidates from this index.
            final Set<LayerSettings> rasterCandidates = layerSetsByIndex.get(triggerLoadType);
            if (rasterCandidates != null) {
                for (LayerSettings candidate : rasterCandidates) {
                    if (!isLayerReady(candidate)) {
                        rejectedFutureLayers.add(candidate);
                        continue;
                    }
                    futureLayerList.addLayer(candidate);

                    // Registering under every direction lets getProviderLayerIds answer for past
                    // and future data alike.
                    for (TimeDirection timeDirection : TimeDirection.values()) {
                        candidate.getDataCollector().addTo(configuredProviderLayerIds, timeDirection);
                    }
                }
            }
        }

        if (secondaryLayers != null) {
            for (LayerSettings candidate : secondaryLayers) {
                if (!isLayerReady(candidate)) {
                    rejectedPastLayers.add(candidate);
                    continue;
                }
                pastLayerList.addLayer(candidate);

                for (TimeDirection timeDirection : TimeDirection.values()) {
                    candidate.getDataCollector().addTo(configuredProviderLayerIds, timeDirection);
                }
            }
        }

        DebugLog.log(tag, "initRasterLayers :: configuredDataProviderLayerIDs = " + configuredProviderLayerIds);

        // The registered GeoOverlaySettings is cast to OverlayManager; another implementation
        // would throw ClassCastException. When an id is not a geo overlay, collectOverlayLayers
        // calls containsKey on layersByName, so the definitions must have been parsed by then.
        final OverlayManager registry = (OverlayManager) settingsRegistry.getSetting(GeoOverlaySettings.class);
        collectOverlayLayers(layersByName, registry.getOverlayDefinitions(), triggerLoadType);
    }

    /**
     * Uses the id set for triggerLoadType and falls back to the set under key 1 when that type has
     * none. For example, type 3 with only key 1 configured uses key 1's ids. An id that names a
     * geo overlay definition becomes pending; otherwise, if it names a layer, that layer becomes
     * fallbackLayer. A geo overlay match takes priority over a layer match.
     */
    private void collectOverlayLayers(Map<String, LayerSettings> layers, GeoOverlayCollection definitions, int triggerLoadType) {
        final Set<String> overlayIds = overlayIdsByType.get(triggerLoadType, overlayIdsByType.get(1));
        if (overlayIds == null || overlayIds.isEmpty()) {
            return;
        }

        // A fresh set on each call, so pending items never carry over from an earlier load type.
        // With no ids the method returns before this point and leaves the earlier values in place.
        pendingDataItems = new HashSet<GeoObject>();
        for (String overlayId : overlayIds) {
            if (definitions.containsKey(overlayId)) {
                pendingDataItems.add(definitions.get(overlayId));
                continue;
            }

            if (layers.containsKey(overlayId)) {
                fallbackLayer = layers.get(overlayId);
            }
        }
    }

    /**
     * A layer is ready only when its data collector has an id and, if it carries geo objects,
     * every one of them is available.
     */
    private boolean isLayerReady(LayerSettings layer) {
        return layer.getDataCollector().getLayerId() != null && hasAllGeoData(layer);
    }

    private boolean hasAllGeoData(LayerSettings layer) {
        // Layers without geo objects pass trivially.
        if (!layer.hasGeoObjects()) {
            return true;
        }

        for (GeoObject item : layer.getGeoObjects()) {
            if (!settingsRegistry.getSetting(GeoOverlaySettings.class).isAvailable(item)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void setLayer(LayerSettings layer) {
        DebugLog.log(tag, "setCurrentMapLayer " + (layer == null ? null : layer.getLanguageLabel(context)));

        // A layer that is not available cannot stay in FUTURE mode, so the time mode is moved to
        // PAST first. setTimeDisplayMode still refuses if PAST is not supported for the current
        // layer.
        if (layer != null && !layer.isAvailable() && TimeDirection.FUTURE == getTimeDisplayMode()) {
            setTimeDisplayMode(TimeDirection.PAST);
        }

        // Playback is reset to STATIC before the new id is stored, so appliesTo is checked against
        // the previous combined layer. That call notifies listeners itself, and so can the time
        // mode change above, so a listener may get several callbacks for one setLayer.
        setDisplayMode(PlaybackMode.STATIC);

        // The previous layer comes from getSourceLayer, which may itself persist a fallback when
        // the stored id is unknown.
        persistLayerSelection(getSourceLayer(), layer, layerTypeKey);

        notifyListeners();
        // Listeners are notified before this hook runs.
        onLayerChanged(layer);
    }

    /**
     * Extension hook for subclasses. It is empty here and called after listeners have been
     * notified.
     */
    protected void onLayerChanged(LayerSettings layer) {
    }

    /**
     * Disables the previous layer's geo objects, stores the current layer's id under storageKey,
     * then enables the current layer's geo objects. Because disabling happens first, an overlay
     * shared by both layers ends up enabled. A null current layer stores null, which
     * SharedPreferences treats as removing the key, so later reads see null.
     */
    private void persistLayerSelection(LayerSettings previous, LayerSettings current, String storageKey) {
        if (previous != null && previous.hasGeoObjects()) {
            for (GeoObject item : previous.getGeoObjects()) {
                GeoOverlaySettings dataProvider = settingsRegistry.getSetting(GeoOverlaySettings.class);
                dataProvider.setOverlayEnabled(item, false, null);
            }
        }

        final String id = current == null ? null : current.getDataCollector().getLayerId();
        preferences.edit().putString(storageKey, id).apply();

        if (current != null && current.hasGeoObjects()) {
            for (GeoObject item : current.getGeoObjects()) {
                GeoOverlaySettings dataProvider = settingsRegistry.getSetting(GeoOverlaySettings.class);
                dataProvider.setOverlayEnabled(item, true, null);
            }
        }
    }

    /**
     * Keeps one alpha value under a single fixed key that every layer shares. When the stored
     * value is -1, which stands for absent, the given layer's alpha is recorded. Later, if the
     * given layer's alpha differs, the stored value is written to every layer in getLayerMap. For
     * example, with 60 stored and a layer alpha of 80, every mapped layer gets 60, and the given
     * layer changes only if it is in that map.
     */
    private void applyTransparency(LayerSettings layer) {
        if (layer != null) {
            final int storedTransparency = preferences.getInt("[layer_transparency]" + "layer_id_", -1);
            final int currentTransparency = layer.getStyle().getAlpha();

            if (-1 == storedTransparency) {
                preferences.edit().putInt("[layer_transparency]" + "layer_id_", currentTransparency).apply();
            } else if (currentTransparency != storedTransparency) {
                for (LayerSettings candidate : getLayerMap().values()) {
                    if (candidate != null && candidate.getStyle() != null) {
                        candidate.getStyle().setAlpha(storedTransparency);
                    }
                }
            }
        }
    }

    @Override
    public LayerSettings getLayer() {
        LayerSettings mainLayer = getSourceLayer();
        final LayerSettings basemapLayer = getBasemapLayer();

        final Pair<String, String> key = layerPairKey(mainLayer, basemapLayer);

        if (mainLayer != null && basemapLayer != null) {

            // The cast relies on entries under a key with both ids having been stored here as
            // CompositeLayer.
            CompositeLayer composite = (CompositeLayer) pairLayerCache.get(key);
            if (composite == null) {
                composite = CompositeLayer.merge(mainLayer, basemapLayer);
                // merge may return null. In that case nothing is cached, applyTransparency ignores
                // null, null is returned, and the merge is tried again on the next call.
                if (composite != null) {
                    composite.initializeLayers();
                    pairLayerCache.put(key, composite);
                }
            }
            applyTransparency(composite);
            return composite;
        } else if (mainLayer != null) {

            // The cached instance wins over the freshly looked-up one, so callers keep getting the
            // first object stored for this id pair.
            LayerSettings cached = (LayerSettings) pairLayerCache.get(key);
            if (cached == null) {
                pairLayerCache.put(key, mainLayer);
            } else {
                mainLayer = cached;
            }

            applyTransparency(mainLayer);
            return mainLayer;
        } else if (basemapLayer != null) {
            // Same caching for a basemap with no main layer; the key has "" as its first id.
            LayerSettings cached = (LayerSettings) pairLayerCache.get(key);
            if (cached == null) {
                pairLayerCache.put(key, basemapLayer);
                cached = basemapLayer;
            }
            applyTransparency(cached);
            return cached;
        }

        return null;
    }

    @Override
    public LayerSettings getSourceLayer() {
        String layerId = preferences.getString(layerTypeKey, null);

        if ("NONE".equals(layerId)) {
            return null;
        }

        LayerSettings fallback = null;

        // The fallback is the first layer in map order whose source id is not "NONE", which skips
        // the placeholder from createNoneLayer. It is null when the map is empty or holds only
        // placeholders.
        for (LayerSettings candidate : getLayerMap().values()) {
            if (!"NONE".equals(candidate.getLayerSource().getId())) {
                fallback = candidate;
                break;
            }
        }

        if (layerId != null && getLayerMap().containsKey(layerId)) {
            return getLayerMap().get(layerId);
        } else {

            for (LayerSettings candidate : getLayerMap().values()) {
                LayerDataCollector dataCollector = candidate.getDataCollector();
                // A null stored value never matches here, because equals(null) is false, so it
                // falls through to persisting the fallback.
                if (dataCollector.getLayerKey().equals(layerId)) {
                    // Migrate a stored layer key to the layer id.
                    preferences.edit().putString(layerTypeKey, dataCollector.getLayerId()).apply();
                    return fallback;
                }
            }

            persistLayerSelection(null, fallback, layerTypeKey);
        }

        return fallback;
    }

    /**
     * "NONE" or an absent value gives null without writing anything. A stored id found in
     * pastLayerList returns that basemap. Otherwise the first enabled basemap in iteration order
     * is persisted and returned. With none enabled the result is null and the preference stays
     * unchanged.
     */
    public LayerSettings getBasemapLayer() {
        final String basemapId = preferences.getString(basemapLayerTypeKey, null);

        if ("NONE".equals(basemapId)) {
            return null;
        } else if (basemapId == null) {
            return null;
        }

        if (pastLayerList != null && pastLayerList.containsKey(basemapId)) {
            return pastLayerList.get(basemapId);
        } else {

            for (LayerSettings candidate : pastLayerList.values()) {
                if (candidate.isEnabled()) {
                    persistLayerSelection(null, candidate, basemapLayerTypeKey);
                    return candidate;
                }
            }
        }
        return null;
    }

    @Override
    public LayerMap getLayerMap() {
        // Returns the field itself rather than a copy, so changes made through it affect later
        // lookups here.
        return futureLayerList;
    }

    public TimeDirection getTimeDisplayMode() {
        // A missing or empty stored mode defaults to PAST and is written back. A stored string
        // that is not a TimeDirection name makes valueOf throw IllegalArgumentException.
        final String storedMode = preferences.getString(timeDisplayModeKey, null);
        final TimeDirection result;
        if (TextUtils.isEmpty(storedMode)) {
            result = TimeDirection.PAST;
            preferences.edit().putString(timeDisplayModeKey, result.name()).apply();
        } else {
            result = TimeDirection.valueOf(storedMode);
        }
        return result;
    }

    @Override
    public PlaybackMode getDisplayMode() {
        // Same pattern as the time mode: empty defaults to STATIC and is saved through saveValue,
        // and an unknown name makes valueOf throw.
        String value = preferences.getString(dataDisplayModeKey, null);

        final PlaybackMode result;
        if (TextUtils.isEmpty(value)) {
            result = PlaybackMode.STATIC;
            saveValue(dataDisplayModeKey, result.name());
        } else {
            result = PlaybackMode.valueOf(value);
        }
        return result;
    }

    @Override
    public void setDisplayMode(PlaybackMode mode) {
        // Ignores null and any mode whose appliesTo rejects the current combined layer. Otherwise
        // it stores the mode and notifies listeners, even when the mode is unchanged.
        if (mode != null && mode.appliesTo(getLayer())) {
            saveValue(dataDisplayModeKey, mode.name());
            notifyListeners();
        }
    }

    public void setTimeDisplayMode(TimeDirection direction) {
        // The mode is stored and listeners are notified only when the direction supports the
        // current layer and differs from the stored value. The "" default means the first
        // supported call with no stored value always writes.
        if (direction != null) {
            LayerSettings layer = getLayer();
            if (direction.supports(layer, this)) {
                final String storedMode = preferences.getString(timeDisplayModeKey, "");
                if (!storedMode.equals(direction.name())) {
                    saveValue(timeDisplayModeKey, direction.name());
                    notifyListeners();
                }
            }
        }
    }

    public GridType getLoopingSettings() {
        // An absent key reads as the name of GridType.NONE before parsing.
        String value = preferences.getString(sweepingGridKey, GridType.NONE.name());
        return GridType.parse(value);
    }

    @Override
    public void addListener(SettingsListener listener) {
        boolean newListener;
        synchronized (listeners) {
            newListener = listeners.add(listener);
            if (newListener) {
                updateLayerSettings();
                listener.onRasterLayerSettingsChanged(layerOptions.build());
            }
        }
    }

    @Override
    public void removeListener(SettingsListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public int getTransparency() {
        final ConnectionType connectionType = NetworkUtils.getNetworkType(context);
        final int limit;
        switch (connectionType) {
            case MOBILE:
                limit = PlaybackConfig.frameStep;
                break;
            case WIFI:
                limit = PlaybackConfig.frameCount;
                break;
            default:
                limit = PlaybackConfig.frameCount;
                break;
        }
        return limit;
    }

    @Override
    public void setEnabled(boolean value) {
        // Uses the same key that isLooping reads, which defaults to false.
        preferences.edit().putBoolean("param_enable_map_looping_on_recreate", value).apply();
    }

    @Override
    public boolean isLooping() {
        return preferences.getBoolean("param_enable_map_looping_on_recreate", false);
    }

    @Override
    public ElementConfigurator getConfigurator() {
        // Each call returns a new parser with its own collected state.
        return new LayerConfigParser();
    }

    @Override
    public boolean isReversed() {
        // Reads the "PastFutureLooping" flag from the registered FeatureProvider.
        return settingsRegistry.getSetting(FeatureProvider.class).isFeatureEnabled("PastFutureLooping");
    }

    private void notifyListeners() {
        // Rebuilds the builder once and sends the same snapshot object to every listener in
        // registration order, all under the lock.
        synchronized (listeners) {
            updateLayerSettings();
            final SettingsSnapshot snapshot = layerOptions.build();
            for (SettingsListener listener : listeners) {
                listener.onRasterLayerSettingsChanged(snapshot);
            }
        }
    }

    private void updateLayerSettings() {
        LayerSettings layer = getLayer();

        layerOptions.setLayer(layer).setDisplayMode(getDisplayMode()).setTimeDirection(getTimeDisplayMode());
        // The grid type is included only for a non-null layer whose isComplete is true; otherwise
        // the builder gets null.
        layerOptions.setGridType(layer != null && layer.isComplete() ? getLoopingSettings() : null);
    }

    /**
     * Caches layers by the pair of main and basemap layer ids.
     */
    private static class PairKeyedLayerMap extends HashMap {
        private static final String tag = "af$b";

        public LayerSettings put(Pair<String, String> key, LayerSettings layer) {
            // Logs each insertion, showing the key as [main, basemap].
            DebugLog.log(tag, "put :: key = " + (key != null ? "[" + key.first + ", " + key.second + "]" : key) + ", layer = " + layer);
            return (LayerSettings) super.put(key, layer);
        }

        @Override
        public Object put(Object key, Object value) {
            return put((Pair<String, String>) key, (LayerSettings) value);
        }
    }

    /**
     * Lets parseLayers build StaticLayerSettings for basemaps and plain LayerSettings for
     * definitions and multi-layer parts.
     */
    private interface LayerFactory {
        LayerSettings createLayer();
    }

    private static class DefaultLayerFactory implements LayerFactory {
        @Override
        public LayerSettings createLayer() {
            return new StaticLayerSettings();
        }
    }

    private static class BasicLayerFactory implements LayerFactory {
        @Override
        public LayerSettings createLayer() {
            return new LayerSettings();
        }
    }

    /**
     * Holds the values from the LocalRadarSettings element. finalizeLayers applies them to the
     * layer stored under "LocalRadar".
     */
    private static class LayerConfig {
        private String layerId;
        private double latitude;
        private double longitude;
        private SweepArmLength radius;
        private SweepArmSpeed speed;
        private float opaqueness;

        /**
         * Copies the fields onto the layer. The source is looked up by layerId. The location is
         * null when both coordinates are exactly 0, which is the parse fallback: (0, 0) gives no
         * location, while (0, 12.5) gives a LatLng. Speed goes to setLegend, radius to
         * setTimeConfig, opaqueness to setScale, and the z index is fixed at -1.
         */
        private void applyTo(LayerSettings layer, Map<String, LayerSource> layerSources) {
            layer.setLayerSource(layerSources.get(layerId));
            layer.setLocation(0 == latitude && 0 == longitude ? null : new LatLng(latitude, longitude));
            layer.setLegend(speed);
            layer.setZIndex(-1);
            layer.setTimeConfig(radius);
            layer.setScale(opaqueness);
        }
    }

    /**
     * parseElement only registers SAX listeners. During parsing, the callbacks fill this parser's
     * maps and holders. onFinished then links the layers to geo overlays and writes the results
     * into the enclosing manager's fields.
     */
    protected class LayerConfigParser extends BaseXmlParser<String> {
        private final BasicLayerFactory basicFactory = new BasicLayerFactory();
        private final DefaultLayerFactory defaultFactory = new DefaultLayerFactory();
        /**
         * LayerID lists per load type key. attachRasterLayers consumes them and empties the array.
         */
        private final SparseArray<Set<String>> rasterLayerIds = new SparseArray<Set<String>>();
        /**
         * Overlay id lists keyed by layer id, from Overlays elements inside LayerDefinitions; the
         * next map holds those from BasemapLayers.
         */
        private final Map<String, Set<String>> primaryOverlayIds = new HashMap<String, Set<String>>();
        private final Map<String, Set<String>> secondaryOverlayIds = new HashMap<String, Set<String>>();
        /**
         * Set only when a BasemapLayers element ends; attachBasemapLayers does nothing while it is
         * null.
         */
        private Map<String, LayerSettings> basemapLayers;

        /**
         * Per-layer label overrides mapped by locale, created when a LayerNameOverrides element
         * starts.
         */
        private Map<String, Map<String, String>> nameOverrides;
        private LayerConfig localRadarSettings;
        /**
         * The id set being filled for the current default-active list. It is handed to
         * overlayIdsByType when that list ends.
         */
        private Set<String> overlayIds;

        private Set<GeoObject> newSelectionSet(Map<String, Set<String>> overlayIds) {
            // Null when no layer has overlay ids, which makes attachLayer skip overlay linking
            // entirely. Otherwise it is an empty set that collects the union of every layer's geo
            // objects.
            return overlayIds == null || overlayIds.isEmpty() ? null : new HashSet<GeoObject>();
        }

        private Set<GeoObject> resolveGeoObjects(Set<String> ids, GeoOverlayCollection lookup) {
            // Returns the looked-up geo objects in id order. It returns null when the ids or the
            // lookup are null or empty, and setGeoObjects receives that null as it is.
            Set<GeoObject> result = null;
            if (ids != null && !ids.isEmpty() && lookup != null && !lookup.isEmpty()) {
                result = new LinkedHashSet<GeoObject>();
                for (String id : ids) {
                    result.add(lookup.get(id));
                }
            }
            return result;
        }

        /**
         * Builds a CompositeLayer for each MultiLayer child. Its nested Layer children are parsed
         * with basicFactory into a separate map, become the composite's source layers at the end,
         * and the composite is stored in the outer map under its source id. Overlay ids of nested
         * layers go into the same overlaysHolder as top-level layers.
         */
        private void parseMultiLayers(Element parent, final Holder<Map<String, LayerSettings>> layersHolder, final Holder<Map<String, Set<String>>> overlaysHolder) {
            Element multiLayerElement = parent.getChild("MultiLayer");

            final Holder<CompositeLayer> localLayerHolder = new Holder<CompositeLayer>();
            final Holder<Map<String, LayerSettings>> subLayersHolder = new Holder<Map<String, LayerSettings>>();

            multiLayerElement.setElementListener(new ElementListener() {
                @Override
                public void start(Attributes attrs) {
                    // A fresh composite and sub-map for each element, so children of an earlier
                    // MultiLayer do not leak into this one.
                    localLayerHolder.value = new CompositeLayer();
                    subLayersHolder.value = new LayerMap();
                }

                @Override
                public void end() {
                    // The sub-layers are copied into an ordered set in parse order, and both
                    // holders are cleared afterwards.
                    localLayerHolder.value.setSourceLayers(new LinkedHashSet<LayerSettings>(subLayersHolder.value.values()));
                    layersHolder.value.put(localLayerHolder.value.getLayerSource().getId(), localLayerHolder.value);
                    localLayerHolder.value = null;
                    subLayersHolder.value = null;
                }
            });

            multiLayerElement.getChild("Name").setTextElementListener(new TextElementListener() {
                @Override
                public void start(Attributes attrs) {
                    // One label per supported locale, read from the attribute of the same name. A
                    // missing attribute yields null from SAX Attributes.getValue.
                    for (String locale : BaseXmlParser.supportedLocales) {
                        localLayerHolder.value.putLanguageLabel(locale, attrs.getValue("", locale));
                    }
                }

                @Override
                public void end(String text) {
                }
            });

            multiLayerElement.getChild("LayerID").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String layerId) {
                    LayerSource source = layerProvider.getConfiguration().getLayerDefinitions().get(layerId);
                    // An unknown id gets a new LayerSource carrying only that id, so end() always
                    // has a source id to store the composite under.
                    if (source == null) {
                        source = new LayerSource();
                        source.setId(layerId);
                    }

                    localLayerHolder.value.setLayerSource(source);
                }
            });

            multiLayerElement.getChild("ShowLegend").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String text) {
                    localLayerHolder.value.setLegend(ParseUtils.parseBoolean(text));
                }
            });

            multiLayerElement.getChild("LegendFileName").setTextElementListener(new TextElementListener() {
                private String unitKey;

                @Override
                public void start(Attributes attrs) {
                    // The units attribute is remembered at start and paired with the text at end,
                    // giving one legend label per unit.
                    unitKey = attrs.getValue("", "units");
                }

                @Override
                public void end(String text) {
                    localLayerHolder.value.addUnitLabel(unitKey, text);
                    unitKey = null;
                }
            });

            multiLayerElement.getChild("UnitDependent").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String text) {
                    localLayerHolder.value.setUseUnitLabels(ParseUtils.parseBoolean(text));
                }
            });

            multiLayerElement.getChild("LogoName").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String text) {
                    // The logo name is normalized and resolved to a resource id, with -1 when it
                    // cannot be resolved, and that id is passed to setScale.
                    final int defaultResId = -1;
                    String normalized = ResourceUtils.normalize(text);
                    int imageResId = ResourceUtils.resolveLogo(normalized, LayerSettingsManager.this.context, defaultResId);
                    localLayerHolder.value.setScale(imageResId);
                }
            });

            // Registers the Layer listeners under MultiLayer, so nested layers feed
            // subLayersHolder instead of the outer map.
            parseLayers(multiLayerElement, subLayersHolder, overlaysHolder, basicFactory);
        }

        /**
         * Shared Layer parsing. The factory creates the instance when the element starts, the
         * child listeners fill it, and at the end it is stored in layersHolder.value under the
         * LayerID text. A Layer with no LayerID is stored under a null key.
         */
        private void parseLayers(Element parent, final Holder<Map<String, LayerSettings>> layersHolder, final Holder<Map<String, Set<String>>> overlaysHolder, final LayerFactory factory) {
            Element layerElement = parent.getChild("Layer");

            final Holder<LayerSettings> layerHolder = new Holder<LayerSettings>();
            final Holder<String> layerIdHolder = new Holder<String>();
            layerElement.setElementListener(new ElementListener() {
                @Override
                public void start(Attributes attrs) {
                    layerHolder.value = factory.createLayer();
                }

                @Override
                public void end() {
                    layersHolder.value.put(layerIdHolder.value, layerHolder.value);
                    layerHolder.value = null;
                    layerIdHolder.value = null;
                }
            });

            layerElement.getChild("LayerID").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String layerId) {
                    layerIdHolder.value = layerId;

                    // An id that is not among the layer definitions leaves the source null,
                    // because Map.get returns null.
                    layerHolder.value.setLayerSource(layerProvider.getConfiguration().getLayerDefinitions().get(layerId));
                }
            });

            layerElement.getChild("Name").setTextElementListener(new TextElementListener() {
                @Override
                public void start(Attributes attrs) {
                    for (String locale : supportedLocales) {
                        layerHolder.value.putLanguageLabel(locale, attrs.getValue("", locale));
                    }
                }

                @Override
                public void end(String text) {
                }
            });

            layerElement.getChild("PollingIntervalSeconds").setTextElementListener(new TextElementListener() {
                @Override
                public void start(Attributes attrs) {
                }

                @Override
                public void end(String text) {
                    // Creates a seconds interval, passing 0 as the fallback to parseInt.
                    layerHolder.value.setConfig(new Interval(IntervalUnit.SEC, ParseUtils.parseInt(text, 0)));
                }
            });

            layerElement.getChild("ShowLegend").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String text) {
                    layerHolder.value.setLegend(ParseUtils.parseBoolean(text));
                }
            });

            layerElement.getChild("ShowLoop").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String text) {
                    layerHolder.value.setLooping(ParseUtils.parseBoolean(text));
                }
            });

            layerElement.getChild("LegendFileName").setTextElementListener(new TextElementListener() {
                private String unitKey;

                @Override
                public void start(Attributes attrs) {
                    unitKey = attrs.getValue("", "units");
                }

                @Override
                public void end(String text) {
                    layerHolder.value.addUnitLabel(unitKey, text);
                    unitKey = null;
                }
            });

            layerElement.getChild("UnitDependent").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String text) {
                    layerHolder.value.setUseUnitLabels(ParseUtils.parseBoolean(text));
                }
            });

            layerElement.getChild("Transparency").setTextElementListener(new TextElementListener() {
                private AlphaCurve curve;

                @Override
                public void start(Attributes attrs) {
                    // The units attribute is parsed into an AlphaCurve at start and combined with
                    // the integer text into a LayerStyle at end.
                    curve = AlphaCurve.parse(attrs.getValue("", "units"));
                }

                @Override
                public void end(String text) {
                    layerHolder.value.setStyle(new LayerStyle(curve, ParseUtils.parseInt(text, 0)));
                    curve = null;
                }
            });

            layerElement.getChild("BumpMapping").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String text) {
                    layerHolder.value.setBumpMapping(ParseUtils.parseBoolean(text));
                }
            });

            layerElement.getChild("WarningText").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String text) {
                    // The WarningText content is passed to setKey.
                    layerHolder.value.setKey(text);
                }
            });

            layerElement.getChild("LogoName").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String text) {
                    final int defaultResId = -1;
                    String normalized = ResourceUtils.normalize(text);
                    int imageResId = ResourceUtils.resolveLogo(normalized, LayerSettingsManager.this.context, defaultResId);
                    layerHolder.value.setScale(imageResId);
                }
            });

            // An anonymous BaseXmlParser attached to the Layer element registers the Overlays
            // listeners. Each Overlays element starts a fresh ordered id set and its LayerID
            // children are appended. At the end the set is stored in overlaysHolder under the id
            // that the current layer's data collector reports.
            new BaseXmlParser<Map<String, Set<String>>>() {
                private Set<String> overlayIds;

                @Override
                protected void parseElement(Element child) {
                    parseOverlays(child);
                }

                private void parseOverlays(Element parent) {
                    Element overlays = parent.getChild("Overlays");
                    overlays.setElementListener(new ElementListener() {
                        @Override
                        public void start(Attributes attrs) {
                            overlayIds = new LinkedHashSet<String>();
                        }

                        @Override
                        public void end() {
                            overlaysHolder.value.put(layerHolder.value.getDataCollector().getLayerId(), overlayIds);
                        }
                    });

                    overlays.getChild("LayerID").setEndTextElementListener(new EndTextElementListener() {
                        @Override
                        public void end(String layerId) {
                            overlayIds.add(layerId);
                        }
                    });
                }
            }.attachTo(layerElement);
        }

        /**
         * For each load type key, this ensures a layer set exists, with NONE first when it is
         * created, and finalizes the definitions. It then adds each listed layer with its overlays
         * and label overrides, and sets the primary overlays to their union. It returns early when
         * nothing is listed or the definitions are missing, and clears the id lists at the end.
         */
        private void attachRasterLayers(OverlayManager dataProvider, Map<String, Set<String>> overlayIds, GeoOverlayCollection geoObjectMap) {
            if (rasterLayerIds == null || rasterLayerIds.size() == 0 || layersByName == null) {
                return;
            }

            if (layerSetsByIndex == null) {
                layerSetsByIndex = new SparseArray<Set<LayerSettings>>();
            }

            for (int i = 0; i != rasterLayerIds.size(); ++i) {
                final int key = rasterLayerIds.keyAt(i);
                Set<LayerSettings> rasterLayers = layerSetsByIndex.get(key);
                if (null == rasterLayers) {
                    rasterLayers = new LinkedHashSet<LayerSettings>();
                    layerSetsByIndex.put(key, rasterLayers);
                    rasterLayers.add(createNoneLayer());
                }

                // Primary overlays are set per key, so with several keys the last one processed is
                // what remains.
                final Set<GeoObject> defaultActiveOverlays = newSelectionSet(overlayIds);

                // Runs once per key, so the LocalRadar values and the tile initialization repeat
                // for each key.
                finalizeLayers(layersByName);

                for (String layerId : rasterLayerIds.get(key)) {
                    final LayerSettings layer = layersByName.get(layerId);

                    // A listed id missing from layersByName yields null, which attachLayer
                    // ignores.
                    attachLayer(layer, defaultActiveOverlays, overlayIds, geoObjectMap, rasterLayers);

                    applyLabelOverrides(layerId, layer);
                }
                dataProvider.setPrimaryOverlays(defaultActiveOverlays);
            }
            rasterLayerIds.clear();
        }

        /**
         * For an animated layer, the sub-layers from createTileOverlay are handled first,
         * recursively, then the layer itself. Each layer receives its own resolved objects, and
         * those objects are also added to the shared union.
         */
        private void attachLayerOverlays(final LayerSettings layer, final Map<String, Set<String>> dataMap, final GeoOverlayCollection geoObjectMap, final Set<GeoObject> geoObjects) {
            if (layer.isAnimated()) {
                final CompositeLayer composite = layer.createTileOverlay();
                for (LayerSettings sub : composite.getLayers()) {
                    attachLayerOverlays(sub, dataMap, geoObjectMap, geoObjects);
                }
            }

            final Set<GeoObject> layerGeoObjects = resolveGeoObjects(dataMap.get(layer.getDataCollector().getLayerId()), geoObjectMap);
            layer.setGeoObjects(layerGeoObjects);
            if (layerGeoObjects != null) {
                geoObjects.addAll(layerGeoObjects);
            }
        }

        private void attachLayer(final LayerSettings layer, final Set<GeoObject> geoObjects, final Map<String, Set<String>> dataMap, final GeoOverlayCollection geoObjectMap, final Set<LayerSettings> set) {
            // A null layer, from an unknown id, is ignored entirely. A null geoObjects means no
            // overlays are configured, so linking is skipped but the layer is still added.
            if (layer != null) {
                if (geoObjects != null) {
                    attachLayerOverlays(layer, dataMap, geoObjectMap, geoObjects);
                }

                set.add(layer);
            }
        }

        /**
         * Copies each locale label from the overrides onto the layer, replacing any parsed label
         * for the same locale. Nothing happens when there was no overrides element or no entry for
         * this id.
         */
        private void applyLabelOverrides(String layerId, LayerSettings mainLayer) {
            if (nameOverrides != null) {

                final Map<String, String> languageOverrides = nameOverrides.get(layerId);

                if (languageOverrides != null) {
                    for (Map.Entry<String, String> override : languageOverrides.entrySet()) {
                        mainLayer.putLanguageLabel(override.getKey(), override.getValue());
                    }
                }
            }
        }

        /**
         * Rebuilds secondaryLayers from basemapLayers, links overlays from secondaryOverlayIds,
         * and applies overrides keyed by the source id. The secondary overlays are then set to the
         * union. Nothing happens when no BasemapLayers element was parsed.
         */
        private void attachBasemapLayers(OverlayManager dataProvider, Map<String, Set<String>> overlayIds, GeoOverlayCollection geoObjectMap) {
            if (basemapLayers != null) {
                secondaryLayers = new LinkedHashSet<LayerSettings>();

                final Set<GeoObject> geoObjects = newSelectionSet(overlayIds);

                finalizeLayers(basemapLayers);

                for (final LayerSettings layer : basemapLayers.values()) {
                    attachLayer(layer, geoObjects, overlayIds, geoObjectMap, secondaryLayers);

                    applyLabelOverrides(layer.getLayerSource().getId(), layer);
                }
                dataProvider.setSecondaryOverlays(geoObjects);
            }
        }

        private void finalizeLayers(Map<String, LayerSettings> basemapLayers) {
            // Used for both definitions and basemaps. The entry under "LocalRadar" receives the
            // LayerConfig when LocalRadarSettings was present, and every animated layer has its
            // tile overlay initialized.
            for (Map.Entry<String, LayerSettings> layerByName : basemapLayers.entrySet()) {
                final String layerId = layerByName.getKey();
                final LayerSettings layer = layerByName.getValue();
                if ("LocalRadar".equals(layerId) && localRadarSettings != null) {
                    localRadarSettings.applyTo(layer, layerProvider.getConfiguration().getLayerDefinitions());
                }

                if (layer.isAnimated()) {
                    layer.createTileOverlay().initializeLayers();
                }
            }
        }

        /**
         * When LayerNameOverrides starts, a new map is created. Each Layer child then adds its
         * LayerID mapped to a locale-to-label map built from the Name attributes.
         */
        private void parseNameOverrides(Element parent) {
            Element overrides = parent.getChild("LayerNameOverrides");
            overrides.setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attrs) {
                    nameOverrides = new HashMap<String, Map<String, String>>();
                }
            });

            final Holder<Map<String, String>> languageOverridesHolder = new Holder<Map<String, String>>();
            final Holder<String> layerIdHolder = new Holder<String>();
            Element layerOverrides = overrides.getChild("Layer");
            layerOverrides.setElementListener(new ElementListener() {
                @Override
                public void start(Attributes attrs) {
                    languageOverridesHolder.value = new HashMap<String, String>();
                }

                @Override
                public void end() {
                    nameOverrides.put(layerIdHolder.value, languageOverridesHolder.value);
                }
            });

            layerOverrides.getChild("LayerID").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String layerId) {
                    layerIdHolder.value = layerId;
                }
            });

            layerOverrides.getChild("Name").setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attrs) {
                    for (String locale : supportedLocales) {
                        languageOverridesHolder.value.put(locale, attrs.getValue("", locale));
                    }
                }
            });
        }

        /**
         * When BasemapLayers starts, the previous basemap result and the registry's secondary
         * overlays are cleared. Layers are parsed with defaultFactory and their overlay ids go
         * into secondaryOverlayIds. When the element ends, the map is published.
         */
        private void parseBasemapLayers(Element parent) {
            Element basemapLayersParent = parent.getChild("BasemapLayers");
            final Holder<Map<String, LayerSettings>> layersHolder = new Holder<Map<String, LayerSettings>>();
            final Holder<Map<String, Set<String>>> overlaysHolder = new Holder<Map<String, Set<String>>>();
            basemapLayersParent.setElementListener(new ElementListener() {
                @Override
                public void start(Attributes attrs) {
                    basemapLayers = null;
                    ((OverlayManager) LayerSettingsManager.this.settingsRegistry.getSetting(GeoOverlaySettings.class)).setSecondaryOverlays((Set<GeoObject>) null);

                    overlaysHolder.value = secondaryOverlayIds;
                    layersHolder.value = new LinkedHashMap<String, LayerSettings>();
                }

                @Override
                public void end() {
                    basemapLayers = layersHolder.value;
                    layersHolder.value = null;
                }
            });

            parseLayers(basemapLayersParent, layersHolder, overlaysHolder, defaultFactory);
        }

        /**
         * A placeholder whose source id is "NONE", with a resource label stored under a null
         * locale. The fallback search in getSourceLayer skips it by that id.
         */
        private LayerSettings createNoneLayer() {
            LayerSettings none = new LayerSettings();
            none.putLanguageLabel(null, LayerSettingsManager.this.context.getString(R.string.settings_none_layer_selected));
            LayerSource noneConfig = new LayerSource();
            noneConfig.setId("NONE");
            none.setLayerSource(noneConfig);
            return none;
        }

        /**
         * A new LayerConfig is created when the element starts, and its children fill the fields.
         * Numeric fallbacks are 0.0 for the coordinates and -1 for radius, speed and opaqueness.
         */
        private void parseLocalRadarSettings(Element parent) {
            Element localRadarSettings = parent.getChild("LocalRadarSettings");
            localRadarSettings.setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attrs) {
                    LayerConfigParser.this.localRadarSettings = new LayerConfig();
                }
            });

            localRadarSettings.getChild("LayerID").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String text) {
                    LayerConfigParser.this.localRadarSettings.layerId = text;
                }
            });

            localRadarSettings.getChild("Latitude").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String text) {
                    LayerConfigParser.this.localRadarSettings.latitude = ParseUtils.parseDouble(text, 0.0d);
                }
            });

            localRadarSettings.getChild("Longitude").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String text) {
                    LayerConfigParser.this.localRadarSettings.longitude = ParseUtils.parseDouble(text, 0.0d);
                }
            });

            localRadarSettings.getChild("RadiusMiles").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String text) {
                    // The value is parsed as a float, then truncated toward zero: "2.9" gives 2,
                    // and text that cannot be parsed gives -1.
                    LayerConfigParser.this.localRadarSettings.radius = new SweepArmLength(LengthUnit.MILES, (int) ParseUtils.parseFloat(text, -1f));
                }
            });

            localRadarSettings.getChild("SpeedSeconds").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String text) {
                    LayerConfigParser.this.localRadarSettings.speed = new SweepArmSpeed(SpeedUnit.SECONDS, (int) ParseUtils.parseFloat(text, -1f));
                }
            });

            localRadarSettings.getChild("Opaqueness").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String text) {
                    LayerConfigParser.this.localRadarSettings.opaqueness = ParseUtils.parseFloat(text, -1f);
                }
            });
        }

        /**
         * When LayerDefinitions starts, layersByName and the primary overlays are reset. Plain and
         * multi-layers share one map and primaryOverlayIds, and the map is published when the
         * element ends.
         */
        private void parseLayerDefinitions(Element parent) {
            Element layerDefinitions = parent.getChild("LayerDefinitions");
            final Holder<Map<String, LayerSettings>> layersHolder = new Holder<Map<String, LayerSettings>>();
            final Holder<Map<String, Set<String>>> overlaysHolder = new Holder<Map<String, Set<String>>>();
            layerDefinitions.setElementListener(new ElementListener() {
                @Override
                public void start(Attributes attrs) {
                    layersByName = null;
                    ((OverlayManager) LayerSettingsManager.this.settingsRegistry.getSetting(GeoOverlaySettings.class)).setPrimaryOverlays((Set<GeoObject>) null);

                    layersHolder.value = new LinkedHashMap<String, LayerSettings>();
                    overlaysHolder.value = primaryOverlayIds;
                }

                @Override
                public void end() {
                    layersByName = layersHolder.value;
                    layersHolder.value = null;
                }
            });

            parseLayers(layerDefinitions, layersHolder, overlaysHolder, basicFactory);

            parseMultiLayers(layerDefinitions, layersHolder, overlaysHolder);
        }

        /**
         * Writes static PlaybackConfig fields: WIFI sets frameCount with 12 as the fallback, and
         * CELL sets frameStep with 5. getTransparency reads them, and because they are static they
         * outlive the parser.
         */
        private void parseLoopingRestrictions(Element parent) {
            Element loopingRestrictions = parent.getChild("LoopingRestrictions");

            loopingRestrictions.getChild("WIFI").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String text) {
                    PlaybackConfig.frameCount = ParseUtils.parseInt(text, 12);
                }
            });

            loopingRestrictions.getChild("CELL").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String text) {
                    PlaybackConfig.frameStep = ParseUtils.parseInt(text, 5);
                }
            });
        }

        @Override
        protected void parseElement(Element rasterLayers) {

            parseLocalRadarSettings(rasterLayers);

            parseLayerDefinitions(rasterLayers);

            parseBasemapLayers(rasterLayers);

            parseLoopingRestrictions(rasterLayers);

            collectRasterLayerIds(rasterLayers.getChild("RasterLayersWeather"), 1);

            collectOverlayIds(rasterLayers.getChild("DefaultActiveLayersWeather"), 1);

            parseNameOverrides(rasterLayers);
        }

        /**
         * Each start replaces the set under the key, so a repeated element keeps only its last
         * list. LayerIDs are appended in order, and duplicate ids collapse.
         */
        protected final void collectRasterLayerIds(Element rasterLayersWeather, final int key) {
            rasterLayersWeather.setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attrs) {
                    rasterLayerIds.put(key, new LinkedHashSet<String>());
                }
            });

            rasterLayersWeather.getChild("LayerID").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String text) {
                    rasterLayerIds.get(key).add(text);
                }
            });
        }

        /**
         * Fills the parser's overlayIds field. At the end that set is stored in the manager's
         * overlayIdsByType, which outlives the parser.
         */
        protected final void collectOverlayIds(final Element defaultActiveLayersWeather, final int key) {
            defaultActiveLayersWeather.setElementListener(new ElementListener() {
                @Override
                public void start(Attributes atts) {
                    overlayIds = new LinkedHashSet<String>();
                }

                @Override
                public void end() {
                    overlayIdsByType.put(key, overlayIds);
                }
            });

            defaultActiveLayersWeather.getChild("LayerID").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String text) {
                    overlayIds.add(text);
                }
            });
        }

        @Override
        public void onFinished() {
            final OverlayManager dataProvider = (OverlayManager) LayerSettingsManager.this.settingsRegistry.getSetting(GeoOverlaySettings.class);
            final GeoOverlayCollection geoObjectMap = dataProvider.getOverlayDefinitions();

            attachRasterLayers(dataProvider, primaryOverlayIds, geoObjectMap);
            attachBasemapLayers(dataProvider, secondaryOverlayIds, geoObjectMap);
        }
    }
}
