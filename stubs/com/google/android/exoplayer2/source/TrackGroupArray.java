// Stand-in for ExoPlayer r2.4's TrackGroupArray: the track groups of one renderer.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    public final int length;

    public TrackGroupArray(int length) {
        this.length = length;
    }
}
