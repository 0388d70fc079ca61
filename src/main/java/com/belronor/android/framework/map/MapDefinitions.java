/*
 * Stores layer and overlay definitions, each in a map keyed by id, and supplies a
 * MapDefinitionsParser bound to itself as its configurator. The parser calls the setters once a
 * definitions section ends, so a parse replaces a whole map rather than merging into it.
 */
package com.belronor.android.framework.map;

import com.belronor.android.framework.map.settings.geodata.OverlayDefinition;
import com.belronor.android.framework.map.settings.sweep.LayerSource;

import java.util.HashMap;
import java.util.Map;

class MapDefinitions implements ConfiguratorProvider {
    protected final String tag = getClass().getSimpleName();

    private Map<String, LayerSource> layerDefinitions;
    private Map<String, OverlayDefinition> overlayDefinitions;

    MapDefinitions() {
        // Both maps start empty, so lookups before any parse find nothing rather than hitting
        // null.
        this.layerDefinitions = new HashMap<String, LayerSource>();
        this.overlayDefinitions = new HashMap<String, OverlayDefinition>();
    }

    /**
     * @return layerDefinitions
     */
    public Map<String, LayerSource> getLayerDefinitions() {
        // Returns the stored map itself, not a copy.
        return layerDefinitions;
    }

    /**
     * @param layerDefinitions to set
     */
    public void setLayerDefinitions(Map<String, LayerSource> layerDefinitions) {
        this.layerDefinitions = layerDefinitions;
    }

    /**
     * @return overlayDefinitions
     */
    public Map<String, OverlayDefinition> getOverlayDefinitions() {
        return overlayDefinitions;
    }

    /**
     * @param overlayDefinitions to set
     */
    public void setOverlayDefinitions(Map<String, OverlayDefinition> overlayDefinitions) {
        this.overlayDefinitions = overlayDefinitions;
    }

    /** {@inheritDoc} */
    @Override
    public ElementConfigurator getConfigurator() {
        return new MapDefinitionsParser(this);
    }
}
