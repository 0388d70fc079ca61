// Stand-in for ExoPlayer r2.4's DefaultLoadControl: decides how much media to buffer; the stand-in buffers none.
package com.google.android.exoplayer2;

public final class DefaultLoadControl {
}
