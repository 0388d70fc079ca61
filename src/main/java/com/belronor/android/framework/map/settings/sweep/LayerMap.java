/*
 * Ordered map of layers keyed by their data collector's layer id.
 */
package com.belronor.android.framework.map.settings.sweep;

import java.util.LinkedHashMap;

/**
 * LinkedHashMap with convenience methods
 */
public class LayerMap extends LinkedHashMap<String, LayerSettings> {

	@SuppressWarnings("javadoc")
	public void addLayer(LayerSettings layerSettings) {
		// A layer whose id is already present replaces the earlier one, which keeps its position
		// in iteration order.
		super.put(layerSettings.getDataCollector().getLayerId(), layerSettings);
	}
	
}
