/*
 * Gathers the time-list source IDs of one layer, picking the past or future ID through a
 * TimeDirection, either into reusable sets or into a per-kind ID map kept by the layer's data
 * provider config. collectPast fills its set only for non-static layers and collectFuture only for
 * static ones, so for any layer one of the two always returns an empty set.
 */
package com.belronor.android.framework.map.settings.sweep;

import android.text.TextUtils;

import com.belronor.android.framework.map.overlay.dataprovider.DataKind;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class LayerDataCollector {
  private final LayerSettings layer;
  /**
   * Reused across calls: each collect call clears and refills the same set and returns it, so a
   * caller holding an earlier result sees it change.
   */
  final Set<String> pastValues = new LinkedHashSet<>();
  final Set<String> futureValues = new LinkedHashSet<>();

  LayerDataCollector(LayerSettings layer) {
    this.layer = layer;
  }

  static boolean isNotEmpty(String input) {
    return !TextUtils.isEmpty(input);
  }

  public String getLayerId() {
    return layer.getId();
  }

  public Set<String> collectPast(TimeDirection dir) {
    pastValues.clear();
    if (!layer.isStatic()) {
      String timeListKey = dir.getSourceId(layer);
      if (isNotEmpty(timeListKey)) {
        pastValues.add(timeListKey);
      }
    }
    return pastValues;
  }

  /**
   * Needs a layer source with a data provider; null or empty IDs are skipped before the provider
   * config is touched.
   */
  public void addTo(Map<DataKind, Set<String>> ids, TimeDirection dir) {
    String timeListKey = dir.getSourceId(layer);
    if (isNotEmpty(timeListKey)) {
      layer.getDataProvider().getLayerConfig().addLayerId(ids, timeListKey);
    }
  }

  public String getLayerKey() {
    return layer.getId();
  }

  public Set<String> collectFuture(TimeDirection dir) {
    futureValues.clear();
    if (layer.isStatic()) {
      String timeListKey = dir.getSourceId(layer);
      if (isNotEmpty(timeListKey)) {
        futureValues.add(timeListKey);
      }
    }
    return futureValues;
  }

  /**
   * Two collectors are equal only when their layers are equal, which matches hashCode.
   */
  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null) {
      return false;
    }
    if (getClass() != o.getClass()) {
      return false;
    }
    LayerDataCollector other = (LayerDataCollector) o;
    if (layer == null) {
      if (other.layer != null) {
        return false;
      }
    } else if (!layer.equals(other.layer)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((layer == null) ? 0 : layer.hashCode());
    return result;
  }
}
