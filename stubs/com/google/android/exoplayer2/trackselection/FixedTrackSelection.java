// Stand-in for ExoPlayer r2.4's FixedTrackSelection: always the one track chosen.
package com.google.android.exoplayer2.trackselection;

public final class FixedTrackSelection {
    private FixedTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {
    }
}
