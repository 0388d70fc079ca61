/*
 * A frame holding one centred image button that toggles the attached player between playing and
 * paused. Each toggle updates the button's icon and content description and reports a play or
 * pause event under the title given to setAnalyticsVideoTitle. setPlayer resets the toggle to
 * playing, so the next click pauses the new player. With no player attached, clicks do nothing.
 * Visibility changes only through show, hide and isVisible.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.sydania.news.analytics.AnalyticsManager;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Play/pause control over the video player, hidden until shown; pauses and plays are tracked
 * under the video's analytics title.
 */
public class FranklyPlaybackControlView extends FrameLayout
{
    private final ImageButton playPauseButton;
    private SimpleExoPlayer player;
    private String analyticsVideoTitle;
    /**
     * Starts true to match the pause icon set in the constructor, so the first click pauses.
     */
    private boolean playing = true;

    public FranklyPlaybackControlView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        playPauseButton = new ImageButton(context);
        playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
        playPauseButton.setContentDescription("Pause");
        addView(playPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        playPauseButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (player == null)
                    return;
                // Flipped first so that the player call, icon, description and analytics event all
                // follow the new state. For example, from playing, one click sets false, calls
                // setPlayWhenReady(false), shows the play icon and tracks a pause.
                playing = !playing;
                player.setPlayWhenReady(playing);
                playPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
                playPauseButton.setContentDescription(playing ? "Pause" : "Play");
                if (playing)
                    AnalyticsManager.INSTANCE.trackVideoPlay(analyticsVideoTitle);
                else
                    AnalyticsManager.INSTANCE.trackVideoPause(analyticsVideoTitle);
            }
        });
        setVisibility(GONE);
    }

    public void setPlayer(SimpleExoPlayer player)
    {
        this.player = player;
        // Only the flag is reset, so the next click on a newly attached player sends a pause.
        playing = true;
    }

    public void setAnalyticsVideoTitle(String title)
    {
        analyticsVideoTitle = title;
    }

    public void show()
    {
        setVisibility(VISIBLE);
    }

    public void hide()
    {
        setVisibility(GONE);
    }

    public boolean isVisible()
    {
        return getVisibility() == VISIBLE;
    }
}
