/*
 * Maps each layer's ID to the set of its past and future source IDs, and answers the reverse
 * lookup from a source ID back to the layer ID that owns it.
 */
package com.belronor.android.framework.map.settings.sweep;

import android.text.TextUtils;

import com.belronor.android.framework.map.settings.DebugLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class LayerIdIndex extends HashMap<String, Set<String>> {
  private static final String TAG = "e";

  public String findLayerId(final String displayModeSpecificID) {
    if (TextUtils.isEmpty(displayModeSpecificID)) {
      DebugLog.warn(TAG, "getAbsoluteLayerID :: cannot get absolute layer ID for empty display mode specific ID, displayModeSpecificID = "
              + displayModeSpecificID);
      return null;
    }

    String layerId = null;
    // Linear scan over all layers; if a source ID sits in several sets, which key is returned
    // depends on HashMap iteration order.
    for (Map.Entry<String, Set<String>> entry : entrySet()) {
      if (entry.getValue().contains(displayModeSpecificID)) {
        layerId = entry.getKey();
        break;
      }
    }
    return layerId;
  }

  public void addLayer(LayerSettings layer) {
    if (layer == null) {
      DebugLog.warn(TAG, "add :: cannot add display mode specific IDs for null layer");
      return;
    }

    Set<String> ids = new HashSet<>();
    for (TimeDirection direction : TimeDirection.values()) {
      String id = direction.getSourceId(layer);
      if (id != null) {
        ids.add(id);
      }
    }
    // Replaces any earlier set stored for the same layer ID; null IDs were dropped above, but
    // empty strings are kept.
    put(layer.getDataCollector().getLayerId(), ids);
  }
}
