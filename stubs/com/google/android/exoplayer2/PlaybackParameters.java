// Stand-in for ExoPlayer r2.4's PlaybackParameters: the stand-in player only plays at normal speed and never reports
// a change.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
