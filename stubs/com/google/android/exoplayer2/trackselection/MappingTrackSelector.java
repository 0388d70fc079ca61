// Stand-in for ExoPlayer r2.4's MappingTrackSelector: maps a media's tracks to the player's renderers. The stand-in
// player reads no media, so there is never a mapping (getCurrentMappedTrackInfo() is null); overrides are kept.
package com.google.android.exoplayer2.trackselection;

import android.util.SparseArray;

import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class MappingTrackSelector {
    public static final class SelectionOverride {
        public final TrackSelection.Factory factory;
        public final int groupIndex;
        public final int[] tracks;

        public SelectionOverride(TrackSelection.Factory factory, int groupIndex, int... tracks) {
            this.factory = factory;
            this.groupIndex = groupIndex;
            this.tracks = tracks;
        }
    }

    /** Which renderer plays which tracks; the stand-in never makes one. */
    public abstract static class MappedTrackInfo {
        public final int length;

        protected MappedTrackInfo(int length) {
            this.length = length;
        }

        public abstract TrackGroupArray getTrackGroups(int rendererIndex);

        public abstract int getTrackTypeRendererSupport(int trackType);
    }

    private final SparseArray<SelectionOverride> overrides = new SparseArray<>();

    public MappedTrackInfo getCurrentMappedTrackInfo() {
        return null;
    }

    public void setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
        overrides.put(rendererIndex, override);
    }
}
