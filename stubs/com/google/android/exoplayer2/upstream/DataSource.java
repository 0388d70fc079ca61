// Stand-in for ExoPlayer r2.4's DataSource: reads media bytes; the stand-in player reads none.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
