// Stand-in for ExoPlayer r2.4's DefaultExtractorsFactory: the container formats a media file may be in.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
