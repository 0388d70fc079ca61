/*
 * Data collector for a composite layer: turns its member layers into the ids needed for a time
 * direction. The member list is copied from the owner on first use and kept, and every method
 * walks that list in map order. Past and future id sets are all-or-nothing over non-static layers,
 * addTo files each layer's id under its data kind, and getLayerKey joins member ids into one
 * cached key.
 */
package com.belronor.android.framework.map.settings.sweep;

import android.text.TextUtils;

import com.belronor.android.framework.map.overlay.dataprovider.DataKind;

import java.util.Map;
import java.util.Set;

/**
 * a container for holding sets of layers
 */
class CompositeLayerSet extends LayerDataCollector {

    private final com.belronor.android.framework.map.settings.sweep.CompositeLayer owner;
    /**
     * Copy of the owner's layers taken on first use and never refreshed; if taken before the
     * owner's initializeLayers, it stays empty.
     */
    private java.util.List<LayerSettings> vector;
    /**
     * Cached result of getLayerKey; set only when every member id is non-empty.
     */
    private String joinedName;


    CompositeLayerSet(com.belronor.android.framework.map.settings.sweep.CompositeLayer owner) {
        super(owner);
        this.owner = owner;
    }

    private java.util.List<LayerSettings> obtainVector() {

        if (vector == null) {

            java.util.Collection<LayerSettings> layers = owner.getLayers();

            if (layers == null) {
                this.vector = new java.util.ArrayList<>(0);
            } else {
                this.vector = new java.util.ArrayList<>(layers);
            }
        }

        return vector;
    }

    @Override
    public Set<String> collectPast(TimeDirection currentDirection) {

        java.util.List<LayerSettings> list = obtainVector();

        // pastValues is inherited and reused, so each call clears it and the returned set changes
        // on the next call.
        pastValues.clear();

        if (!list.isEmpty()) {
            for (LayerSettings layer : list) {
                // Static layers contribute no past ids.
                if (!layer.isStatic()) {

                    String layerId = currentDirection.getSourceId(layer);

                    // One non-static layer without an id for this direction empties the whole
                    // result, so callers get either every id or none.
                    if (!isNotEmpty(layerId)) {
                        pastValues.clear();
                        return pastValues;
                    }

                    pastValues.add(layerId);
                }
            }
        }

        return pastValues;
    }

    @Override
    public void addTo(Map<DataKind, Set<String>> result, TimeDirection currentDirection) {

        java.util.List<LayerSettings> list = obtainVector();

        // Unlike the past and future sets, static layers are included here, and a layer without an
        // id is skipped instead of voiding the result.
        for (LayerSettings layer : list) {
            String sourceId = currentDirection.getSourceId(layer);

            if (!isNotEmpty(sourceId)) {
                continue;
            }

            // Each layer's own data provider decides under which data kind its id is filed in the
            // shared result map.
            layer.getDataProvider().getLayerIdMapper().addLayerId(result, sourceId);

        }
    }

    @SuppressWarnings("HardCodedStringLiteral")
    @Override
    public String getLayerKey() {

        final java.util.List<LayerSettings> vector = obtainVector();

        // An empty member list returns the cached key, which is null unless set earlier; a cached
        // key is returned without joining again.
        if (vector.isEmpty() || !TextUtils.isEmpty(joinedName)) {
            return joinedName;
        } else {
            final StringBuilder temp = new StringBuilder();
            for (int i = 0; i < vector.size(); i++) {
                String string = vector.get(i).getId();

                if (!isNotEmpty(string)) {
                    // Any empty member id yields null and nothing is cached, so the join is tried
                    // again on the next call.
                    return null;
                }

                // Ids are joined with underscores; for example, members with ids radar and sat
                // give radar_sat.
                temp.append(string);

                if (i != vector.size() - 1) {
                    temp.append("_");
                }
            }

            return joinedName = temp.toString();
        }
    }

    @Override
    public Set<String> collectFuture(TimeDirection currentDirection) {

        java.util.List<LayerSettings> list = obtainVector();

        // Same rules as collectPast, applied to the reused futureValues set.
        futureValues.clear();

        if (!list.isEmpty()) {
            for (LayerSettings layer : list) {
                if (!layer.isStatic()) {

                    String layerId = currentDirection.getSourceId(layer);

                    if (!isNotEmpty(layerId)) {
                        futureValues.clear();
                        return futureValues;
                    }

                    futureValues.add(layerId);
                }
            }
        }

        return futureValues;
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
        CompositeLayerSet other = (CompositeLayerSet) obj;
        // Two collectors are equal when, besides the inherited state, their owners are equal
        // composites.
        if (owner == null) {
            if (other.owner != null) {
                return false;
            }
        } else if (!owner.equals(other.owner)) {
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + (owner == null ? 0 : owner.hashCode());
        return result;
    }
}
