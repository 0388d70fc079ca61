/*
 * Each constant supplies the direction-specific parts of frame playback: the starting frame index,
 * the step to the next index, which source ID of a layer to use, which loader method fetches
 * tiles, and whether the direction is supported.
 */
package com.belronor.android.framework.map.settings.sweep;

import com.belronor.android.framework.map.overlay.dataprovider.DataKind;
import com.belronor.android.framework.map.overlay.dataprovider.DataSeries;
import com.belronor.android.framework.map.overlay.dataprovider.TileSourceLoader;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;

import java.util.List;
import java.util.Map;

/**
 * Encapsulates the direction of time (past or future).
 */
public enum TimeDirection {

  PAST {
    @Override
    public int getStartIndex(int lastIndex) {
      return lastIndex;
    }

    @Override
    public int nextIndex(int lastIndex, int frame, int baseIndex) {
      // For example, lastIndex 3 and frame 1 give 2; a frame above lastIndex gives a negative
      // result.
      return lastIndex - frame;
    }

    @Override
    public String getSourceId(LayerSettings layer) {
      return layer.getPastId();
    }


    @Override
    public Map<String, List<ITileMap>> loadTiles(Map<DataKind, DataSeries> map, TileSourceLoader loader) {
      return loader.loadPast(map);
    }

    // Accepts any layer and settings, including null.
    @Override
    public boolean supports(LayerSettings layer, SettingsEditor settings) {
      return true;
    }

  },

  FUTURE {
    @Override
    public int getStartIndex(int lastIndex) {
      return 0;
    }

    @Override
    public int nextIndex(int lastIndex, int frame, int baseIndex) {
      // Mirrors lastIndex from the end of a range of baseIndex entries and ignores frame; for
      // example, baseIndex 12 and lastIndex 3 give 8, and lastIndex 0 gives 11.
      return baseIndex - lastIndex - 1;
    }

    @Override
    public String getSourceId(LayerSettings layer) {
      return layer.getFutureId();
    }

    @Override
    public Map<String, List<ITileMap>> loadTiles(Map<DataKind, DataSeries> map, TileSourceLoader loader) {
      return loader.loadFuture(map);
    }

    @Override
    public boolean supports(LayerSettings layer, SettingsEditor settings) {
      // Needs both arguments non-null, a layer with available data and reversed settings; PAST
      // accepts any layer.
      return layer != null && settings != null && layer.isAvailable() && settings.isReversed();
    }

  };

  public abstract int getStartIndex(int lastIndex);

  public abstract int nextIndex(int lastIndex, int frame, int baseIndex);

  public abstract String getSourceId(LayerSettings layer);

  public abstract Map<String, List<ITileMap>> loadTiles(Map<DataKind, DataSeries> map, TileSourceLoader loader);

  public abstract boolean supports(LayerSettings layer, SettingsEditor settings);
}
