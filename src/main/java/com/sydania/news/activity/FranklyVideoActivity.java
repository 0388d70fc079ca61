/*
 * Plays one video clip full-screen with an exit button and returns the playback position when the
 * screen closes. newIntent packs the clip, its section, a screen context, an ad target and a
 * seenAd flag into extras. onCreate copies them into fields that the later lifecycle steps read.
 * onStart logs the clip screen, onResume decides whether ads may play and starts playback, onPause
 * releases the player, and finish reports the position as "arg_stop_position" with RESULT_OK.
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.sydania.news.R;
import com.sydania.news.analytics.AnalyticsManager;
import com.sydania.news.model.config.Section;
import com.sydania.news.widget.FranklyVideoView;
import com.sydania.news.widget.FranklyVideoView.VideoWrapper;

import org.apache.commons.lang3.StringUtils;

/**
 * Activity that plays a single video clip.
 */
public final class FranklyVideoActivity extends AppCompatActivity {
    // Arguments
    private static final String ARG_VIDEO_DATA = "arg_video_data";
    private static final String ARG_SECTION = "arg_section";
    private static final String ARG_SCREEN_CONTEXT = "arg_video_screen_context";
    private static final String ARG_AD_TARGET = "arg_ad_target";
    private static final String ARG_SEEN_AD = "arg_seen_ad";

    private FranklyVideoView videoView;

    private Section section;
    private VideoWrapper videoWrapper;
    private String screenContext;
    private String adTarget;
    private boolean seenAd;

    /**
     * The extra keys here must match the ones onCreate reads back. onCreate reads all five without
     * checks, so the activity should be started through this method.
     */
    public static Intent newIntent(final Context context, final VideoWrapper video, final Section section, final String videoScreenContext, final String adTarget, boolean seenAd) {
        return new Intent(context, FranklyVideoActivity.class)
                .putExtra(ARG_VIDEO_DATA, video)
                .putExtra(ARG_SECTION, section)
                .putExtra(ARG_SCREEN_CONTEXT, videoScreenContext)
                .putExtra(ARG_AD_TARGET, adTarget)
                .putExtra(ARG_SEEN_AD, seenAd);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frn_activity_video);

        // getExtras() returns null when no extras were set, which would throw on the next line. A
        // missing video extra leaves videoWrapper null, and both onStart and onResume dereference
        // it.
        final Bundle extras = getIntent().getExtras();
        videoWrapper = extras.getParcelable(ARG_VIDEO_DATA);
        section = extras.getParcelable(ARG_SECTION);
        screenContext = extras.getString(ARG_SCREEN_CONTEXT);
        adTarget = extras.getString(ARG_AD_TARGET);
        seenAd = extras.getBoolean(ARG_SEEN_AD);

        videoView = (FranklyVideoView) findViewById(R.id.frn_video_view);

        ((ImageButton) findViewById(R.id.frn_exit_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        String duration = String.valueOf(videoWrapper.getDuration());
        // The analytics name falls back from the clip title to a non-empty section title, then to
        // "unknown". For example, a null title with a section titled "Sports" reports "Sports".
        String name = videoWrapper.getTitle() != null ? videoWrapper.getTitle() : (section != null && !TextUtils.isEmpty(section.title)) ? section.title : "unknown";
        AnalyticsManager.INSTANCE.trackVideoClipScreen(duration, name);
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean shouldShowAd = true;

        // The ad checks run only while seenAd is false. A type 0 clip with a section follows
        // section.shouldShowAds(). Any other type with a section whose layoutType is not
        // "videoBlock" (ignoring case) gets no ad. With no section, shouldShowAd keeps its default
        // of true.
        if (!seenAd) {
            boolean isVideoTypeOk = videoWrapper.getType() == 0;
            if (section != null && isVideoTypeOk) {
                shouldShowAd = section.shouldShowAds();
            } else if (section != null && !StringUtils.equalsIgnoreCase(section.layoutType, "videoBlock")) {
                shouldShowAd = false;
            }
        }
        // onPause releases the player, so playback is started again here on every resume.
        videoView.startPlayback(videoWrapper, section, 1, true, false, shouldShowAd, screenContext, adTarget);
        videoView.hideFullscreenButton();
        videoView.markTapped();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.release();
    }

    @Override
    public void finish() {
        final Intent result = new Intent();
        // The timestamp is read before super.finish() so the caller receives the point where
        // playback stopped. The exit button reaches this code through finish().
        result.putExtra("arg_stop_position", videoView.getTimestamp());
        setResult(RESULT_OK, result);
        super.finish();
    }
}
