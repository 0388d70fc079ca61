// Stand-in for ExoPlayer r2.4's Cue: one caption's text.
package com.google.android.exoplayer2.text;

public final class Cue {
    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
