// Stand-in for the IMA SDK v3's ContentProgressProvider: where the content video is, for mid-roll ads.
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
