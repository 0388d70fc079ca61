/*
 * Combines several layer settings into one animated layer. merge flattens nested composites into
 * an insertion-ordered set of source layers. initializeLayers then builds the id-keyed layer map,
 * the change tracker, the set of static layer ids and a combined tile source, and picks the first
 * complete layer as master. Most getters either fold the values of the built map (interval,
 * looping, availability, geo objects) or defer to the master layer, falling back to the inherited
 * value when there is none. initializeLayers must run before the folding getters and getStyle,
 * which read the map without a null check.
 */
package com.belronor.android.framework.map.settings.sweep;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.settings.AlphaCurve;
import com.belronor.android.framework.map.settings.Interval;
import com.belronor.android.framework.map.settings.IntervalUnit;
import com.belronor.android.framework.map.settings.geodata.GeoObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A {@link LayerSettings} implementation composed of any number of {@link LayerSettings}
 * instances. Nested composites are flattened into their source layers.
 * <p>
 * Transparency is handled per source layer by {@link CompositeTransparency}.
 */
public class CompositeLayer extends LayerSettings {

    /**
     * First source layer found complete during initializeLayers; when set, location, legend, time
     * config, scale and completeness come from it.
     */
    private LayerSettings masterLayer;
    /**
     * Insertion-ordered, so the map and the combined tile source follow the order in which merge
     * added layers; equal layers are kept once.
     */
    private Set<LayerSettings> sourceLayers = new LinkedHashSet<>();
    /**
     * Null until initializeLayers; keyed by each layer's data collector id, so a later layer with
     * the same id replaces the earlier one.
     */
    private LayerMap layers;

    /**
     * Data collector ids of static layers; stays null when no source layer is static, which
     * CompositeTransparency treats as nothing excluded.
     */
    private Set<String> excludedIds;

    /**
     * Gets every layer added in initializeLayers; CompositeTransparency resolves incoming ids
     * through it.
     */
    private final LayerIdIndex changeTracker = new LayerIdIndex();

    /**
     * Replaces the layer source with one combining each mapped layer's source in map order,
     * keeping the previous source id, or null if there was no source; does nothing before the map
     * exists.
     */
    private void rebuildSourceData() {

        if (layers != null) {

            List<LayerSource> sources = new ArrayList<>();
            for (LayerSettings layer : layers.values()) {
                sources.add(layer.getLayerSource());
            }
            String sourceId = layerSource != null ? layerSource.id : null;
            layerSource = new CompositeTileSource(sourceId, sources);
        }
    }

    /**
     * Fills the inherited geoObjects once with the union of every member layer's objects; after
     * the first call the set is never rebuilt, so later changes in member layers are not seen.
     */
    private void buildFilterSet() {

        if (geoObjects == null) {
            geoObjects = new HashSet<>();

            for (LayerSettings layer : layers.values()) {
                if (layer.hasGeoObjects()) {
                    geoObjects.addAll(layer.getGeoObjects());
                }
            }
        }
    }

    /**
     * Creates a composite from the given layers, copying the labels and settings of the base layer.
     *
     * @param base   the first layer; its labels and settings are copied into the composite.
     * @param others further layers to add to the composite.
     * @return the composite, or <code>null</code> if <code>base</code> is <code>null</code>.
     */
    public static CompositeLayer merge(LayerSettings base, LayerSettings... others) {

        // A null base yields no composite and the other layers are ignored.
        if (base == null) {
            return null;
        }

        CompositeLayer result = new CompositeLayer();

        // copy-constructor
        for (Map.Entry entry : base.labelsByLanguage.entrySet()) {
            ((Map) result.labelsByLanguage).put(entry.getKey(), entry.getValue());
        }

        // As with the language labels, entries are put one by one through a raw Map, so the
        // inherited field's generic type need not be named.
        for (Map.Entry entry : base.labelsByUnit.entrySet()) {
            ((Map) result.labelsByUnit).put(entry.getKey(), entry.getValue());
        }

        result.mergedLabels = base.mergedLabels;
        result.useUnitLabels = base.useUnitLabels;
        result.index = base.index;

        // The base is flattened first, so its layers lead the ordered set; for example, merging
        // plain layer A with a composite holding B and D gives sources A, B, D.
        addLayerFlattened(result, base);

        // A null or empty varargs array leaves the composite with only the base's layers.
        if (others != null && others.length > 0) {
            for (LayerSettings o : others) {
                addLayerFlattened(result, o);
            }
        }

        return result;
    }

    private static void addLayerFlattened(CompositeLayer target, LayerSettings source) {

        // Any animated layer, composites included, is expanded recursively through
        // createTileOverlay into its source layers, so this method only adds non-animated layers
        // to the target.
        if (source.isAnimated()) {
            // Add the layers that `source` contains, rather than `source` itself
            CompositeLayer layer = source.createTileOverlay();
            for (LayerSettings subLayer : layer.sourceLayers) {
                addLayerFlattened(target, subLayer);
            }
        } else {
            target.sourceLayers.add(source);
        }
    }

    LayerIdIndex getChangeTracker() {
        return changeTracker;
    }

    LayerMap getLayerMap() {
        return layers;
    }

    Set<String> getExcludedIds() {
        return excludedIds;
    }

    /**
     * @param setOfLayers The individual layers for this composite.
     */
    public void setSourceLayers(Set<LayerSettings> setOfLayers) {
        // The set is used as given, not copied; it only shapes the map if set before
        // initializeLayers, which builds the map once.
        this.sourceLayers = setOfLayers;
    }

    @Override
    public Interval getConfig() {

        Interval result = super.getConfig();

        // With no interval of its own, the composite takes the shortest defined interval among its
        // layers and stores a copy, so the search runs once.
        if (result == null) {
            result = new Interval(IntervalUnit.SEC, 0);
            result.setUnit(IntervalUnit.UNDEFINED);

            // pick the shortest defined interval among the layers
            for (LayerSettings layer : layers.values()) {

                Interval config = layer.getConfig();

                // The choice is replaced whenever it is undefined (toMillis of -1) or longer than
                // a layer's defined interval; for example, layers with 5 minutes and 30 seconds
                // leave the 30 second interval.
                if (config != null && -1 != config.toMillis() && (-1 == result.toMillis() || result.toMillis() > config.toMillis())) {
                    result = config;
                }
            }

            // The stored copy, even an undefined one when no layer defines an interval, is
            // returned by super.getConfig on later calls; this call returns the chosen layer's own
            // instance.
            super.setConfig(new Interval(result.getUnit(), result.getValue()));

        }

        return result;
    }

    @Override
    public boolean isLooping() {
        // True if any layer loops; false for an empty map.
        boolean result = false;

        for (LayerSettings layer : layers.values()) {
            result |= layer.isLooping();
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        CompositeLayer other = (CompositeLayer) obj;
        // Besides the inherited state, both composites need equal source sets and equal built
        // maps, so an initialized composite never equals one that is not.
        if (sourceLayers == null) {
            if (other.sourceLayers != null) {
                return false;
            }
        } else if (!sourceLayers.equals(other.sourceLayers)) {
            return false;
        }
        if (layers == null) {
            if (other.layers != null) {
                return false;
            }
        } else if (!layers.equals(other.layers)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isAvailable() {
        // available only if every non-static layer is available
        boolean result = true;

        // Static layers are skipped, so a composite of only static layers, or of none, reports
        // available.
        for (LayerSettings layer : layers.values()) {
            if (!layer.isStatic()) {
                result &= layer.isAvailable();
            }
        }
        return result;
    }

    @Override
    public LayerStyle getStyle() {

        LayerStyle result = super.getStyle();

        // Any style that is not already a CompositeTransparency is replaced once, keeping its
        // alpha curve, or PERCENT when there was no style; the replacement reads the built layer
        // map.
        if (result == null || !(result instanceof CompositeTransparency)) {
            result = new CompositeTransparency(this, result == null ? AlphaCurve.PERCENT : result.getAlphaCurve());
            super.setStyle(result);
        }

        return result;
    }

    @Override
    public LatLng getLocation() {

        // Defers to the master layer when one was chosen, as do the legend, time config, scale and
        // completeness getters below.
        if (masterLayer != null) {
            return masterLayer.getLocation();
        } else {
            return super.getLocation();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {

        final int prime = 31;
        int result = super.hashCode();
        // Hashes the same fields that equals compares, so equal composites give equal hashes.
        result = prime * result + (sourceLayers == null ? 0 : sourceLayers.hashCode());
        result = prime * result + (layers == null ? 0 : layers.hashCode());
        return result;
    }

    @Override
    public SweepArmSpeed getLegend() {

        if (masterLayer != null) {
            return masterLayer.getLegend();
        } else {
            return super.getLegend();
        }
    }

    @Override
    public SweepArmLength getTimeConfig() {

        if (masterLayer != null) {
            return masterLayer.getTimeConfig();
        } else {
            return super.getTimeConfig();
        }
    }

    @Override
    public float getScale() {

        if (masterLayer != null) {
            return masterLayer.getScale();
        } else {
            return super.getScale();
        }
    }

    @Override
    public boolean isComplete() {

        if (masterLayer != null) {
            return masterLayer.isComplete();
        } else {
            return super.isComplete();
        }
    }

    @Override
    public Set<GeoObject> getGeoObjects() {

        // Builds the union of member geo objects on first use, before the inherited getter reads
        // it.
        buildFilterSet();

        return super.getGeoObjects();
    }

    @Override
    public boolean hasGeoObjects() {

        buildFilterSet();

        return super.hasGeoObjects();
    }

    @Override
    public boolean isAnimated() {
        // Always animated, which makes addLayerFlattened expand a composite into its layers
        // instead of nesting it.
        return true;
    }

    @Override
    public CompositeLayer createTileOverlay() {
        // Returning itself lets addLayerFlattened read this composite's own source layers.
        return this;
    }

    @Override
    protected LayerDataCollector createDataCollector() {
        return new CompositeLayerSet(this);
    }

    /**
     * Builds the LayerMap from the source layers, only if it has not been built yet.
     */
    public void initializeLayers() {

        // Runs only once; later calls, and source sets given afterwards, leave the map unchanged.
        if (layers == null) {
            layers = new LayerMap();

            for (LayerSettings settings : sourceLayers) {

                layers.addLayer(settings);
                changeTracker.addLayer(settings);

                // The first complete layer in source order becomes master; later complete layers
                // do not replace it.
                if (masterLayer == null && settings.isComplete()) {
                    masterLayer = settings;
                }

                if (settings.isStatic()) {

                    if (excludedIds == null) {
                        excludedIds = new HashSet<>();
                    }

                    // Static layers are recorded under the same data collector id the map uses as
                    // key, so CompositeTransparency can match map keys against them.
                    excludedIds.add(settings.getDataCollector().getLayerId());
                }


            }

            // Only now, with the map filled, can the combined tile source be built.
            rebuildSourceData();
        }
    }

    /**
     * Returns the layers of this composite.
     *
     * @return the {@link LayerSettings} instances of this composite.
     */
    public Collection<LayerSettings> getLayers() {
        // Null before initializeLayers; afterwards the map's values view.
        return layers != null ? layers.values() : null;
    }
}
