// Stand-in for ExoPlayer r2.4's SubtitleView: a TextView showing the current captions in the given style, its text
// size a fraction of the view's height.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.text.Cue;

import java.util.ArrayList;
import java.util.List;

public final class SubtitleView extends TextView {
    private float fractionalTextSize = 0.0533f;

    public SubtitleView(Context context) {
        super(context);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Cue positions are ignored; the texts are stacked with newlines.
     */
    public void onCues(List<Cue> cues) {
        List<CharSequence> texts = new ArrayList<>();
        if (cues != null) {
            for (Cue cue : cues) {
                texts.add(cue.text);
            }
        }
        setText(TextUtils.join("\n", texts));
    }

    /**
     * Only the text colour, background and typeface apply here, and the background fills the whole
     * view; ExoPlayer paints it behind the text and also draws the window colour and edges.
     */
    public void setStyle(CaptionStyleCompat style) {
        setTextColor(style.foregroundColor);
        setBackgroundColor(style.backgroundColor);
        setTypeface(style.typeface);
    }

    public void setFractionalTextSize(float fractionOfHeight) {
        fractionalTextSize = fractionOfHeight;
        applyTextSize(getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyTextSize(h);
    }

    private void applyTextSize(int height) {
        if (height > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, fractionalTextSize * height);
        }
    }
}
