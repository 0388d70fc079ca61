// Stand-in for ExoPlayer r2.4's TextRenderer: renders captions; the stand-in player decodes none.
package com.google.android.exoplayer2.text;

import java.util.List;

public final class TextRenderer {
    public interface Output {
        void onCues(List<Cue> cues);
    }

    private TextRenderer() {
    }
}
