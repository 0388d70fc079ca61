// Stand-in for ExoPlayer r2.4's TrackSelection: which tracks of a group play; the stand-in player has no tracks.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
