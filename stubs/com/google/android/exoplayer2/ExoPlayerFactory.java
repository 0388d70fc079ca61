// Stand-in for ExoPlayer r2.4's ExoPlayerFactory.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    /**
     * The track selector and load control are ignored here, unlike ExoPlayer.
     */
    public static SimpleExoPlayer newSimpleInstance(Context context, MappingTrackSelector trackSelector, DefaultLoadControl loadControl) {
        return new SimpleExoPlayer();
    }
}
