// Stand-in for ExoPlayer r2.4's MediaSource: where a player's media comes from.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
