// Stand-in for ExoPlayer r2.4's DefaultBandwidthMeter: measures download speed; the stand-in player downloads nothing.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
