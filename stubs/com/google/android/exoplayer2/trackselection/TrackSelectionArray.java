// Stand-in for ExoPlayer r2.4's TrackSelectionArray: the stand-in player has no tracks, so never reports one.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
