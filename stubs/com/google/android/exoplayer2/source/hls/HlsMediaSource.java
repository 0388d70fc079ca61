// Stand-in for ExoPlayer r2.4's HlsMediaSource: an HLS stream at a URI; the stand-in player reads none.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource implements MediaSource {
    /** Hears of load errors, which the stand-in never has. */
    public interface EventListener {
    }

    public HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler, EventListener eventListener) {
    }
}
