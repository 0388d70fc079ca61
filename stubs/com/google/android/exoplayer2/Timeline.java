// Stand-in for ExoPlayer r2.4's Timeline: the stand-in player reads no media, so it never has one to report.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
