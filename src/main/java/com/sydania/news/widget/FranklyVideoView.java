/*
 * Plays one video (an HLS stream or a progressive file) in an ExoPlayer SimpleExoPlayer, draws its
 * own overlay controls, sizes itself for inline, partial or full screen, and sends analytics
 * events. startPlayback stores the video and options, creates or reuses the player, and then takes
 * one of two paths. It either requests a VAST ad and returns early while the ad loads, or it
 * prepares the content and seeks to the saved position. Player callbacks move playerState forward,
 * and setPlayerState turns each state into overlay visibility and the keep-screen-on flag. While
 * content plays, ProgressTracker polls once a second and records each tenth reached in the
 * wrapper's progress mask. VideoWrapper and VideoTimestamp are Parcelable carriers that hand a
 * video to the fullscreen activity. A weakly held PlayerManager is told about play requests and
 * completions.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sydania.news.R;
import com.sydania.news.ads.AdSelector;
import com.sydania.news.ads.video.VideoAdPlayerController;
import com.sydania.news.activity.BaseActivity;
import com.sydania.news.activity.FranklyVideoActivity;
import com.sydania.news.analytics.AnalyticsManager;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.core.model.Platform;
import com.sydania.news.core.model.feed.FeedItem;
import com.sydania.news.core.model.feed.VideoItem;
import com.sydania.news.model.LiveStream;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.Section;
import com.sydania.news.util.AdTargets;
import com.sydania.news.util.CaptionPreferences;
import com.sydania.news.util.DeviceUtils;
import com.sydania.news.util.DisplayUtils;
import com.sydania.news.util.NetworkUtils;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class FranklyVideoView extends FrameLayout
    implements ExoPlayer.EventListener, SimpleExoPlayer.VideoListener, TextRenderer.Output {

  /**
   * Static, so every instance shares one bandwidth estimate. It feeds adaptive track selection and
   * every data source built by buildDataSourceFactory.
   */
  private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
  /**
   * Used only by setupSubtitles to pin one fixed text track, rather than letting the adaptive
   * selector choose.
   */
  private static final TrackSelection.Factory TRACK_SELECTION_FACTORY =
      new FixedTrackSelection.Factory();

  // Player states.
  private static final int STATE_LOADING = 0;
  /**
   * Stored in playerState, which starts at -1. While in this state, startPlayback returns before
   * preparing content, so the content source is built but not used.
   */
  private static final int STATE_AD_LOADING = 1;
  private static final int STATE_MUTED = 2;
  private static final int STATE_IDLE = 3;
  private static final int STATE_STARTED = 4;
  private static final int STATE_AD_STARTED = 5;

  // Fullscreen modes.
  private static final int FULLSCREEN_MODE_NONE = 0;
  /**
   * updateLayout combines the mode with the screen orientation to pick one of five layouts.
   * onConfigurationChanged and the fullscreen click listener change the mode.
   */
  private static final int FULLSCREEN_MODE_PARTIAL = 1;
  private static final int FULLSCREEN_MODE_FULL = 2;

  // Where the fullscreen button sends the video.
  private static final int FULLSCREEN_TARGET_NONE = 0;
  /**
   * FRAGMENT makes the fullscreen click launch an activity for a result. Any other target toggles
   * fullscreen in place inside this view.
   */
  private static final int FULLSCREEN_TARGET_FRAGMENT = 1;
  private static final int FULLSCREEN_TARGET_ACTIVITY = 2;

  // Media source types.
  private static final int SOURCE_TYPE_HLS = 0;
  /**
   * Only HLS is tested in startPlayback. Any other type value is played through the
   * extractor-based source.
   */
  private static final int SOURCE_TYPE_MP4 = 1;

  /**
   * Called only on the in-place toggle path of FullscreenClickListener, never when the fragment
   * launches the fullscreen activity.
   */
  public interface FullscreenListener {
    void onFullscreenEnter();
    void onFullscreenExit();
  }

  private ImageView placeholderImage;
  private View playButton;
  private View pauseButton;
  private View muteButton;
  private View muteText;
  private View liveText;
  private View loadingView;
  private View fullscreenButton;
  private View captionButton;
  private FrameLayout rootLayout;
  private SurfaceView surfaceView;
  private SubtitleView subtitleView;
  /**
   * Receives the pause auto-hide runnable and is passed to each media source as its event handler.
   */
  private Handler handler = new Handler();
  private Picasso imageLoader;
  private Fragment fragment;
  private FullscreenListener fullScreenListener;

  /**
   * Weak, so this view does not keep the manager alive. Every use checks both the reference and
   * the result of get().
   */
  private WeakReference<PlayerManager> playerManager;

  /**
   * Passing true to setPauseVisibility forces the pause overlay to hide, whatever it currently
   * shows.
   */
  private Runnable hidePauseRunnable = new Runnable() {
    @Override
    public void run() {
      setPauseVisibility(true);
    }
  };

  /**
   * Set only by setupSubtitles once a text renderer is found. It decides whether tapping or
   * showing the overlay also reveals the caption button.
   */
  private boolean captionsAvailable = false;
  /**
   * Chooses "tap" over "autoplay" as the play method in the video-opened analytics event.
   */
  private boolean tapped = false;

  private MappingTrackSelector trackSelector;
  private String userAgent;
  private SimpleExoPlayer player;
  private FranklyPlaybackControlView playbackControls;

  private VideoAdPlayerController adPresenter;
  private VideoAdPlayer adPlayer;
  private ContentProgressProvider contentProgressProvider;
  /**
   * Filled by the ad SDK through the adapter's addCallback. When ad media ends, each callback is
   * told onEnded.
   */
  private List<VideoAdPlayer.VideoAdPlayerCallback> adCallbacks = new ArrayList<>();
  /**
   * Once true, startPlayback skips the ad path. It is also passed to the fullscreen activity
   * intent.
   */
  private boolean adSeen = false;

  private VideoWrapper video;
  private Section section;
  private String sourceName;
  /**
   * -1 matches neither started state, so the first startPlayback call always runs the full player
   * setup.
   */
  private int playerState = -1;
  private boolean pausedByUser = false;
  private boolean muted = false;
  private boolean autoPlay = false;
  private boolean skipAds = true;
  /**
   * Set to the end position when content finishes, and cleared to -1 on STATE_STARTED.
   * getTimestamp compares against it so that a finished video restores from 0.
   */
  private long lastPosition = -1;
  private String title;

  private int fullscreenMode = FULLSCREEN_MODE_NONE;
  private int fullscreenTarget = FULLSCREEN_TARGET_NONE;

  private final ProgressTracker progressTracker;
  private String referrer;

  public FranklyVideoView(Context context) {
    this(context, null);
  }

  public FranklyVideoView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Inflates the overlay and wires the pause, play and mute buttons. No player exists until
   * startPlayback runs, and the click handlers read video, so they expect startPlayback to have
   * been called first.
   */
  public FranklyVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // Setup the progress tracker.
    progressTracker = new ProgressTracker();

    // Inflate the contents onto the root node.
    LayoutInflater inflater = LayoutInflater.from(context);
    // Attaching to this view is what lets the findViewById calls below find the inflated children.
    inflater.inflate(R.layout.frn_view_video, this);

    imageLoader = Picasso.with(getContext());

    rootLayout = (FrameLayout) findViewById(R.id.frn_layout_root);
    surfaceView = (SurfaceView) findViewById(R.id.frn_view_surface);

    // Set the pause button event listener.
    pauseButton = findViewById(R.id.frn_pause_button);
    pauseButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Marks the pause as the user's own, so a later tap on a live stream does not bring the
        // overlay back.
        pausedByUser = true;
        // The pause button is visible when clicked, so this call hides the pause overlay, because
        // setPauseVisibility hides whatever is shown.
        setPauseVisibility(false);
        playButton.setVisibility(View.VISIBLE);
        pausePlayback();
        if (video.isExternal()) {
          AnalyticsManager.INSTANCE.trackVideoPlayerPause();
        } else {
          AnalyticsManager.INSTANCE.trackVideoPause(title);
        }
      }
    });

    // Set the play button event listener.
    playButton = findViewById(R.id.frn_play_button);
    playButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // If content or an ad is already running, this only unpauses. Otherwise it runs a full
        // start with autoPlay true and muted false.
        if (playerState == STATE_STARTED || playerState == STATE_AD_STARTED) {
          pausedByUser = false;
          playButton.setVisibility(View.GONE);
          setPauseVisibility(false);
          resume();
        } else {
          startPlayback(video, section, fullscreenMode, true, false, skipAds, sourceName, referrer);
          // The seek controls are not shown for live streams, or when the start just began loading
          // an ad.
          if (!video.isLive() && playerState != STATE_AD_LOADING) {
            playbackControls.show();
          }
        }
        // Tells the manager that this view asked to play, whichever branch ran above.
        if (playerManager != null) {
          PlayerManager manager = playerManager.get();
          if (manager != null) {
            manager.onPlayRequested(FranklyVideoView.this);
          }
        }
        if (video.isExternal()) {
          AnalyticsManager.INSTANCE.trackVideoPlayerPlay();
        }
        else {
          AnalyticsManager.INSTANCE.trackVideoPlay(title);
        }
        tapped = true;
      }
    });

    // Set the mute button event listener.
    muteButton = findViewById(R.id.frn_mute_button);
    muteButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        AnalyticsManager analytics = AnalyticsManager.INSTANCE;
        boolean externalVideo = video.isExternal();
        // The event is chosen by the state before the toggle. A muted view sends the volume event,
        // because the click is about to unmute it.
        if (muted) {
          if (externalVideo) {
            analytics.trackVolumeToggle();
          }
          else {
            analytics.trackVideoVolumeToggle(title);
          }
        }
        else {
          if (externalVideo) {
            analytics.trackLiveFeedMuteToggle();
          }
          else {
            analytics.trackVideoMuteToggle(title);
          }
        }
        toggleMute();
      }
    });

    // Set a reference to the playback controls.
    playbackControls = (FranklyPlaybackControlView) findViewById(R.id.control);

    // Get references to the remaining views.
    muteText = findViewById(R.id.frn_text_mute);
    liveText = findViewById(R.id.frn_text_live);
    loadingView = findViewById(R.id.frn_progress_bar_loading);
    placeholderImage = (ImageView) findViewById(R.id.frn_image_placeholder);
    subtitleView = (SubtitleView) findViewById(R.id.exo_subtitles);
  }

  public void playVideo(VideoWrapper videoWrapper, int fullscreenMode, boolean autoPlay, boolean muted, boolean skipAds, String referrer) {
    startPlayback(videoWrapper, this.section, fullscreenMode, autoPlay, muted, skipAds, sourceName, referrer);
  }

  public void startPlayback(VideoWrapper videoWrapper, Section section, int fullscreenMode, boolean autoPlay, boolean muted, boolean skipAds, String sourceName, String referrer) {
    video = videoWrapper;
    this.section = section;
    this.referrer = referrer;
    this.sourceName = sourceName;
    this.fullscreenMode = fullscreenMode;
    this.autoPlay = autoPlay;
    this.skipAds = skipAds;
    // Title fallback order: the video title, then a non-empty section title, then "unknown". For
    // example, a live stream (whose wrapper title is null) in an untitled section is tracked as
    // "unknown".
    title = video.getTitle() != null ? video.getTitle() : this.section != null && !TextUtils.isEmpty(this.section.title) ? this.section.title : "unknown";

    // The controls need the title before any setup, so analytics from the controls use the
    // resolved name.
    playbackControls.setAnalyticsVideoTitle(title);

    // While content or an ad is running, this call only refreshes the fields above and changes
    // nothing in the player.
    if (playerState != STATE_STARTED && playerState != STATE_AD_STARTED) {
      updateLayout();

      if (handler == null) {
        handler = new Handler();
      }

      // The selector and player are reused across calls. releasePlayer nulls both, so the next
      // call rebuilds them.
      AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
      if (trackSelector == null) {
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
      }
      if (player == null) {
        player = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector, new DefaultLoadControl());

        player.setVideoSurfaceView(surfaceView);
      }

      player.setTextOutput(this);

      boolean available = false;
      String videoAd = "";

      // An ad counts as available only when the config has an advertising block and AdSelector
      // returns an item with a non-empty VAST URL.
      if (AppConfigManager.getInstance().getCurrentConfig().advertising != null) {
        Advertising.VideoAd vAd = AdSelector.pickAdItem();
        if (vAd != null) {
          videoAd = vAd.vastUrl;
          available = !TextUtils.isEmpty(videoAd);
        }
      }

      // The ad path is skipped if ads were waived, none is available, one was already seen, or one
      // is already loading. The placeholder image is shown instead.
      if (skipAds || !available || adSeen || isLoadingAd()) {
        loadPlaceholder(video.getContentId());
      } else {
        adPresenter = new VideoAdPlayerController(getContext(), this, rootLayout);

        // Without autoPlay, no ad is requested yet. The view goes idle, and a tap on play
        // re-enters this method with autoPlay true, which then requests the ad.
        if (autoPlay) {
          setMute(muted);
          adPresenter.requestAds(videoAd, referrer);
          setPlayerState(STATE_AD_LOADING);
        } else {
          setPlayerState(STATE_IDLE);
          loadPlaceholder(video.getContentId());
        }

        fullscreenButton = findViewById(R.id.frn_fullscreen_button);
      }

      // buildDataSourceFactory reads userAgent, so it must be set before either media source below
      // is built.
      userAgent = Util.getUserAgent(getContext(), getResources().getString(R.string.app_name));

      MediaSource mediaSource;
      if (video.getType() == SOURCE_TYPE_HLS) {
        // The live label is shown only for external HLS streams. Both branches attach the controls
        // to the player and register this view as its listener.
        liveText.setVisibility(video.isExternal() ? View.VISIBLE : View.GONE);
        // A null URL is parsed as an empty string rather than passed on as null.
        Uri uri = Uri.parse(video.getUrl() != null ? video.getUrl() : "");
        mediaSource = new HlsMediaSource(uri, buildDataSourceFactory(), handler, null);
        playbackControls.setPlayer(player);
        player.addListener(this);
      } else {
        liveText.setVisibility(View.GONE);
        Uri uri = Uri.parse(video.getUrl() != null ? video.getUrl() : "");
        mediaSource = new ExtractorMediaSource(uri, buildDataSourceFactory(), new DefaultExtractorsFactory(), handler, null);
        playbackControls.setPlayer(player);
        player.addListener(this);
      }

      // Live streams use a separate caption button and fullscreen button. setPauseVisibility and
      // setupSubtitles act on whichever references are set here.
      if (video.isLive()) {
        captionButton = findViewById(R.id.frn_caption_button_live);
        fullscreenButton = findViewById(R.id.frn_fullscreen_button_live);
      } else {
        captionButton = findViewById(R.id.frn_caption_button);
        fullscreenButton = findViewById(R.id.frn_fullscreen_button);
      }

      // While an ad loads, content is not prepared. A later start, for example reloadVideo, which
      // forces skipAds, prepares the content.
      if (isLoadingAd()) {
        return;
      }

      // STATE_LOADING shows the spinner and placeholder. onRenderedFirstFrame only acts in this
      // state, so the first frame event fires analytics once per preparation.
      setPlayerState(STATE_LOADING);

      // playWhenReady is set before prepare. The same call also starts or stops progress tracking
      // to match.
      setPlayWhenReady(autoPlay);

      player.prepare(mediaSource);
      // Seeks to the wrapper's saved position, which is 0 for a new video, or the point saved by
      // the fullscreen click when the video is handed over.
      player.seekTo(video.getPosition());
      player.setVideoListener(this);

      if (autoPlay) {
        if (playerManager != null) {
          PlayerManager manager = playerManager.get();
          // On autoplay, the manager is told only when the view has a tag, unlike the play button,
          // which always tells it.
          if (manager != null && getTag() != null) {
            manager.onPlayRequested(this);
          }
        }
      }

      // Applied again here because on the ad path the volume was set before the player existed for
      // this content.
      setMute(muted);

      Log.i("FranklyVideoView", "Player initialized");
    }
  }

  private boolean isLoadingAd() {
    return playerState == STATE_AD_LOADING;
  }

  /**
   * autoPlay is set so that a later reloadVideo keeps playing instead of stopping at idle.
   */
  public void resume() {
    if (player != null) {
      setPlayWhenReady(true);
      autoPlay = true;
    }
  }

  public void release() {
    Log.i("FranklyVideoView", "Player released");
    // The ad is told that content is complete before the player is torn down.
    releaseAds();
    releasePlayer();
  }

  /**
   * Nulls the player and track selector so that startPlayback rebuilds them. Setting STATE_IDLE
   * brings back the play button and placeholder.
   */
  private void releasePlayer() {
    Log.i("FranklyVideoView", "Ad player stopped");
    if (player != null) {
      player.release();
    }
    player = null;
    trackSelector = null;
    setPlayerState(STATE_IDLE);
    setKeepScreenOn(false);
    stopProgressUpdates();
  }

  /**
   * Does nothing until startPlayback has assigned a button. Otherwise it re-binds the click
   * listener to the fragment target if a fragment was given, or to the activity target if not.
   */
  public void showFullscreenButton() {
    if (fullscreenButton == null) {
      return;
    }

    fullscreenButton.setVisibility(View.VISIBLE);
    if (fragment != null) {
      setFullscreenFragment(fragment);
    } else {
      useActivityFullscreen();
    }
  }

  /**
   * Expects fullscreenButton to be assigned already, because it binds the listener straight away.
   */
  public void setFullscreenFragment(Fragment fragment) {
    this.fragment = fragment;
    this.fullscreenTarget = FULLSCREEN_TARGET_FRAGMENT;
    fullscreenButton.setOnClickListener(new FullscreenClickListener());
  }

  public void useActivityFullscreen() {
    fragment = null;
    fullscreenTarget = FULLSCREEN_TARGET_ACTIVITY;
    fullscreenButton.setOnClickListener(new FullscreenClickListener());
    // Deselects the button, so the next in-place click enters full mode instead of leaving it.
    fullscreenButton.setSelected(false);
  }

  public void hideFullscreenButton() {
    if (fullscreenButton != null) {
      fullscreenButton.setVisibility(View.INVISIBLE);
    }
  }

  public void setPlayerManager(PlayerManager manager) {
    playerManager = new WeakReference<>(manager);
  }

  /**
   * Builds the adapter that lets the ad SDK play ad media on this view's own ExoPlayer, plus the
   * content progress provider. Until this is called, getVideoAdPlayer and
   * getContentProgressProvider return null.
   */
  public void initAdPlayers() {
    adPlayer = new VideoAdPlayer() {
      @Override
      public void playAd() {
        // Only marks the state. Playback already began in loadAd, because playWhenReady was set
        // there.
        setPlayerState(STATE_AD_STARTED);
      }

      @Override
      public void loadAd(String s) {
        liveText.setVisibility(View.GONE);
        // Ads always use the non-live caption and fullscreen buttons.
        captionButton = findViewById(R.id.frn_caption_button);
        fullscreenButton = findViewById(R.id.frn_fullscreen_button);

        // If no player exists, the ad load is ignored.
        if (player != null) {
          setPlayerState(STATE_AD_LOADING);

          Uri videoUri = Uri.parse(s);
          MediaSource videoSource = new ExtractorMediaSource(videoUri, buildDataSourceFactory(), new DefaultExtractorsFactory(), handler, null);
          player.addListener(FranklyVideoView.this);
          // Because the state is STATE_AD_LOADING, this does not start content progress tracking.
          // The ad plays as soon as it has buffered.
          setPlayWhenReady(true);
          player.prepare(videoSource);
        }
      }

      @Override
      public void stopAd() {
        // Releases the whole player, so content playback afterwards needs a new startPlayback.
        releasePlayer();
      }

      @Override
      public void pauseAd() {
        pausePlayback();
      }

      @Override
      public void resumeAd() {
        playAd();
      }

      @Override
      public void addCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
        // Registered callbacks are kept until the SDK removes them. Adding the same one twice
        // stores it twice.
        adCallbacks.add(videoAdPlayerCallback);
      }

      @Override
      public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
        adCallbacks.remove(videoAdPlayerCallback);
      }

      @Override
      public VideoProgressUpdate getAdProgress() {

        if (player != null) {
          // ExoPlayer reports an unknown duration as a negative value, so "not ready" is returned
          // until the duration is known.
          return player.getDuration() <= 0
                  ? VideoProgressUpdate.VIDEO_TIME_NOT_READY
                  : new VideoProgressUpdate(player.getCurrentPosition(), player.getDuration());
        }

        return null;
      }
    };

    // Reads the same player as the ad adapter and follows the same not-ready rule.
    contentProgressProvider = new ContentProgressProvider() {
      @Override
      public VideoProgressUpdate getContentProgress() {
        return player.getDuration() <= 0
                ? VideoProgressUpdate.VIDEO_TIME_NOT_READY
                : new VideoProgressUpdate(player.getCurrentPosition(), player.getDuration());
      }
    };
  }

  public void reloadVideo() {
    // Leaving the started states first lets the startPlayback guard pass. The skipAds=true
    // argument makes the reload go straight to content.
    setPlayerState(STATE_LOADING);

    startPlayback(video, section, fullscreenMode, autoPlay, muted, true, sourceName, referrer);
  }

  public void setLoadingViewShowing(boolean showing) {
    loadingView.setVisibility(showing ? View.VISIBLE : View.GONE);
  }

  /**
   * Acts only when the play button is hidden. It then toggles the pause overlay: shown with a 2.5
   * s auto-hide if hidden, hidden if shown.
   */
  public void showPauseIfHidden() {
    if (playButton.getVisibility() != View.VISIBLE) {
      setPauseVisibility(false);
    }
  }

  public void releaseAds() {
    if (adPresenter != null) {
      // Nothing happens unless an ad was requested during this view's lifetime.
      adPresenter.notifyContentComplete();
    }
  }

  /**
   * Acts only when the finger lifts, and always returns true, so this view consumes every touch.
   * While playing, a live stream reshows the pause overlay unless the user paused it, and
   * on-demand video toggles the seek controls. In STATE_MUTED, the first tap unmutes and moves to
   * STATE_STARTED.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_UP) {
      if (playerState == STATE_STARTED) {
        if (video.isLive()) {
          if (!pausedByUser) {
            playButton.setVisibility(View.GONE);
            setPauseVisibility(false);
          }
        } else {
          if (playbackControls.isVisible()) {
            playbackControls.hide();
          } else {
            playbackControls.show();
          }
        }
      }
      // The started branch above never changes playerState, so at most one of these two branches
      // runs per tap.
      if (playerState == STATE_MUTED) {
        pausedByUser = false;
        toggleMute();
        if (video.isLive()) {
          setPauseVisibility(false);
        } else {
          if (captionsAvailable) {
            captionButton.setVisibility(View.VISIBLE);
          }
          playbackControls.show();
        }
        setPlayerState(STATE_STARTED);
      }
    }

    return true;
  }

  public void setSeenAd(boolean seen) {
    adSeen = seen;
  }

  @Override
  protected void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // Reads video without a null check, so a configuration change is expected only after
    // startPlayback.
    if (video.isLive()) {
      liveText.setVisibility(video.isExternal() ? View.VISIBLE : View.GONE);
    }

    boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

    // Activity target: full mode in landscape while content or an ad plays, otherwise inline. For
    // example, rotating to landscape mid-play gives FULL, and rotating back gives NONE. No target
    // always gives PARTIAL, and the fragment target always gives NONE.
    if (fullscreenTarget == FULLSCREEN_TARGET_ACTIVITY) {
      if (!portrait && (playerState == STATE_STARTED || playerState == STATE_AD_STARTED)) {
        fullscreenMode = FULLSCREEN_MODE_FULL;
      } else {
        fullscreenMode = FULLSCREEN_MODE_NONE;
      }
    } else if (fullscreenTarget == FULLSCREEN_TARGET_NONE) {
      fullscreenMode = FULLSCREEN_MODE_PARTIAL;
    } else {
      fullscreenMode = FULLSCREEN_MODE_NONE;
    }

    updateLayout();
  }

  public void setSubtitleActivated(boolean activated) {
    // INVISIBLE rather than GONE keeps the subtitle view's space in the layout while captions are
    // off.
    captionButton.setSelected(activated);
    if (activated) {
      subtitleView.setVisibility(View.VISIBLE);
    } else {
      subtitleView.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void onLoadingChanged(boolean isLoading) {
  }

  @Override
  public void onCues(List<Cue> cues) {
    // Cues from ExoPlayer's text renderer go straight to the subtitle view.
    if (subtitleView != null) {
      subtitleView.onCues(cues);
    }
  }

  @Override
  public void onRenderedFirstFrame() {
    if (playerState == STATE_LOADING) {
      // autoPlay and muted give MUTED, which shows the mute hint. autoPlay alone gives STARTED.
      // Without autoPlay the state is IDLE.
      setPlayerState(autoPlay ? (muted ? STATE_MUTED : STATE_STARTED) : STATE_IDLE);
      setupSubtitles();

      String analyticsSection = "unknown";

      if (section != null && !TextUtils.isEmpty(section.title)) {
        analyticsSection = section.title;
      }

      // A viewed event is sent only when playback starts at 0, not when it resumes from a saved
      // position.
      if (player.getCurrentPosition() == 0) {

        if (section == null) {
          AnalyticsManager.INSTANCE.trackVideoViewed("video_report", title);
        } else {
          AnalyticsManager.INSTANCE.trackVideoViewed(getAnalyticsSection(section), title);
        }
      }

      // A wrapper handed over by the fullscreen click has replayed set to true, so the receiving
      // view skips the opened event.
      if (video != null && !video.isReplayed()) {
        if (video.isExternal()) {
          AnalyticsManager.INSTANCE.trackVideoPlayerOpen(sourceName);
        } else {
          String playMethod = tapped ? "tap" : "autoplay";
          AnalyticsManager.INSTANCE.trackVideoOpened(analyticsSection, title, String.valueOf(video.getDuration()), playMethod, sourceName, video.slug);
        }
      }
    }
  }

  /**
   * Every ExoPlayer state change re-syncs progress tracking with playWhenReady. Only the end of
   * playback gets extra handling.
   */
  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    updateProgressTracking(playWhenReady);

    switch (playbackState) {
      case ExoPlayer.STATE_ENDED:
        if (playerState == STATE_STARTED) {
          // Recording the end position makes getTimestamp report 0 until playback restarts.
          lastPosition = player.getCurrentPosition();
          setKeepScreenOn(false);
          setPlayerState(STATE_IDLE);
        }
        else if (playerState == STATE_AD_STARTED) {
          // When ad media ends, every SDK callback hears onEnded.
          for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks) {
            callback.onEnded();
            adSeen = true;
          }
        }
        // For both content and ads, the saved position and replayed flag are reset, and the
        // manager learns which URL completed.
        video.setPosition(0L);
        video.setReplayed(false);
        if (playerManager != null) {
          PlayerManager manager = playerManager.get();
          if (manager != null) {
            manager.onVideoCompleted(video.getUrl());
          }
        }
        stopProgressUpdates();
        break;
      default:
        break;
    }
  }

  @Override
  public void onPlayerError(ExoPlaybackException error) {
  }

  @Override
  public void onPositionDiscontinuity() {
  }

  @Override
  public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
  }


  @Override
  public void onTimelineChanged(Timeline timeline, Object manifest) {
  }

  @Override
  public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
  }

  @Override
  public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
  }

  /**
   * Stores the state and sets the overlay views to match. Keep-screen-on is switched on for the
   * playing states; releasePlayer and the end of content switch it off. STATE_STARTED also clears
   * lastPosition.
   */
  public void setPlayerState(int state) {
    playerState = state;

    switch (state) {
      case STATE_LOADING:
        muteText.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        placeholderImage.setVisibility(View.VISIBLE);
        break;
      case STATE_IDLE:
        muteText.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        placeholderImage.setVisibility(View.VISIBLE);
        break;
      case STATE_MUTED:
        muteText.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        placeholderImage.setVisibility(View.GONE);
        setKeepScreenOn(true);
        break;
      case STATE_STARTED:
        muteText.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        placeholderImage.setVisibility(View.GONE);
        setKeepScreenOn(true);
        lastPosition = -1;
        break;
      case STATE_AD_STARTED:
        muteText.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        placeholderImage.setVisibility(View.GONE);
        setKeepScreenOn(true);
        break;
      case STATE_AD_LOADING:
        muteText.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        placeholderImage.setVisibility(View.VISIBLE);
        break;
      default:
        break;
    }
  }

  public int getPlayerState() {
    return playerState;
  }

  public int getFullscreenStatus() {
    return fullscreenMode;
  }

  /**
   * Reads video without a null check, so it needs startPlayback to have run.
   */
  public boolean isVod() {
    return !video.isLive();
  }

  /**
   * Example: content ends at 61000 ms, so lastPosition is 61000. If the position still reads
   * 61000, the timestamp carries 0. With no video or no player, an empty URL and 0 are returned.
   */
  public VideoTimestamp getTimestamp() {
    if (video != null && player != null) {
      long position = player.getCurrentPosition();
      if (lastPosition != position) {
        return new VideoTimestamp(video.getUrl(), player.getCurrentPosition());
      } else {
        return new VideoTimestamp(video.getUrl(), 0);
      }
    } else {
      return new VideoTimestamp("", 0);
    }
  }

  public VideoAdPlayer getVideoAdPlayer() {
    return adPlayer;
  }

  public ContentProgressProvider getContentProgressProvider() {
    return contentProgressProvider;
  }

  /**
   * Picks one of five layouts from orientation and fullscreenMode: portrait inline, landscape
   * inline, portrait partial, landscape partial, portrait full, with everything else falling into
   * the final full-screen branch.
   */
  private void updateLayout() {
    boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    // liveText's parent is a RelativeLayout, and only the partial branches change its margins.
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) liveText.getLayoutParams();
    Resources resources = getResources();
    // 10 dp converted to pixels for the current screen density.
    int marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, resources.getDisplayMetrics());

    if (portrait && fullscreenMode == FULLSCREEN_MODE_NONE) {
      // Portrait inline: full width, with the height taken from DisplayUtils, placed at the top of
      // the outer view.
      int height = DisplayUtils.get16x9Height();
      ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
      rootLayout.setLayoutParams(params);
      setLayoutParams(params);
      ((FrameLayout.LayoutParams) params).gravity = Gravity.TOP;

      if (getContext() instanceof BaseActivity) {
        ((BaseActivity) getContext()).setFullscreen(false);
      }
      setBackgroundColor(0);
      showFullscreenButton();
    } else if (fullscreenMode == FULLSCREEN_MODE_NONE) {
      // Landscape inline: the width comes from getScreenHeight and the height is nine sixteenths
      // of it. For example, 1080 gives 9*1080/16 = 607.5, truncated to 607.
      float width = DisplayUtils.getScreenHeight();
      int height = (int) (9 * width / 16);
      ViewGroup.LayoutParams params = new FrameLayout.LayoutParams((int) width, height);
      ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
      rootLayout.setLayoutParams(params);

      if (getContext() instanceof BaseActivity) {
        ((BaseActivity) getContext()).setFullscreen(false);
      }
      setBackgroundColor(0);
      showFullscreenButton();

      RelativeLayout controls = (RelativeLayout)findViewById(R.id.frn_layout_controls);
      ViewGroup.LayoutParams controlParams = controls.getLayoutParams();
      ((FrameLayout.LayoutParams) controlParams).gravity = Gravity.CENTER;
      ((FrameLayout.LayoutParams) controlParams).width = (int)width;
      ((FrameLayout.LayoutParams) controlParams).height = height;
    } else if (portrait && fullscreenMode == FULLSCREEN_MODE_PARTIAL) {
      // Portrait partial: a 16x9-height root, centered, with the live label inset 10 dp from the
      // left.
      int height = DisplayUtils.get16x9Height();
      ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
      int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, resources.getDisplayMetrics());
      layoutParams.setMargins(margin, marginTop, 0, 0);
      ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
      rootLayout.setLayoutParams(params);
      setBackgroundColor(0);

      RelativeLayout controls = (RelativeLayout)findViewById(R.id.frn_layout_controls);
      ViewGroup.LayoutParams controlParams = controls.getLayoutParams();
      ((FrameLayout.LayoutParams) controlParams).height = height;
      ((FrameLayout.LayoutParams) controlParams).gravity = Gravity.CENTER;
    } else if (fullscreenMode == FULLSCREEN_MODE_PARTIAL) {
      // Landscape partial: the root fills its parent, and the live label is inset 60 dp from the
      // left.
      ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, resources.getDisplayMetrics());
      layoutParams.setMargins(margin, marginTop, 0, 0);
      ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
      rootLayout.setLayoutParams(params);
      setBackgroundColor(0);

      RelativeLayout controls = (RelativeLayout)findViewById(R.id.frn_layout_controls);
      ViewGroup.LayoutParams controlParams = controls.getLayoutParams();
      ((FrameLayout.LayoutParams) controlParams).width = ViewGroup.LayoutParams.MATCH_PARENT;
      ((FrameLayout.LayoutParams) controlParams).height = ViewGroup.LayoutParams.MATCH_PARENT;
    } else if (portrait && fullscreenMode == FULLSCREEN_MODE_FULL) {
      ((BaseActivity) getContext()).setFullscreen(true);

      // Portrait full: the outer view fills its parent on a black background, and the video stays
      // at 16x9 height in the center. Here the context is cast to BaseActivity without a type
      // check.
      ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      int height = DisplayUtils.get16x9Height();
      ViewGroup.LayoutParams rootParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
      ((FrameLayout.LayoutParams) rootParams).gravity = Gravity.CENTER;
      rootLayout.setLayoutParams(rootParams);
      setLayoutParams(params);
      setBackgroundColor(Color.BLACK);
      showFullscreenButton();
      setFullscreenSelected();
    } else {
      ((BaseActivity) getContext()).setFullscreen(true);

      // Any remaining case, such as landscape full, fills the parent and hides the fullscreen
      // button.
      ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
      rootLayout.setLayoutParams(params);
      setLayoutParams(params);
      setBackgroundColor(Color.BLACK);
      hideFullscreenButton();
    }
  }

  /**
   * Receives the thumbnail URL for on-demand items, or the source name for live streams (both come
   * from the wrapper's contentId). Null or empty values load nothing.
   */
  private void loadPlaceholder(String spotId) {
    if (!TextUtils.isEmpty(spotId)) {
      imageLoader.load(spotId).into(placeholderImage);
    }
  }

  private void setPauseVisibility(boolean autoHide) {
    // Cancels any pending auto-hide first, so at most one hide timer is ever queued.
    handler.removeCallbacks(hidePauseRunnable);
    // This is a toggle. A visible overlay, or autoHide=true, hides it. Otherwise it is shown and
    // hides itself after 2500 ms. The caption and fullscreen buttons join it only for live
    // streams.
    if (pauseButton.getVisibility() == View.VISIBLE || autoHide) {
      pauseButton.setVisibility(View.GONE);
      muteButton.setVisibility(View.GONE);
      if (video.isLive()) {
        captionButton.setVisibility(View.GONE);
        fullscreenButton.setVisibility(View.GONE);
      }
    } else {
      pauseButton.setVisibility(View.VISIBLE);
      muteButton.setVisibility(View.VISIBLE);
      if (video.isLive()) {
        if (captionsAvailable) {
          captionButton.setVisibility(View.VISIBLE);
        }
        if (fullscreenTarget != FULLSCREEN_TARGET_NONE) {
          fullscreenButton.setVisibility(View.VISIBLE);
        }
      }
      handler.postDelayed(hidePauseRunnable, 2500);
    }
  }

  private void toggleMute() {
    setMute(!muted);
  }

  private void setMute(boolean mute) {
    muted = mute;
    // The button is selected while sound is on. The flag is stored even with no player, and the
    // volume is applied the next time setMute runs with a player.
    muteButton.setSelected(!muted);
    if (player == null) {
      return;
    }

    player.setVolume(muted ? 0 : 1);
  }

  private void pausePlayback() {
    setPlayWhenReady(false);
  }

  /**
   * Progress tracking is updated before the null check, so it follows the request even when there
   * is no player.
   */
  private void setPlayWhenReady(boolean b) {
    updateProgressTracking(b);
    if (player == null) {
      return;
    }

    player.setPlayWhenReady(b);
  }

  /**
   * Live streams are never tracked. Content is tracked only while playWhenReady is true and no ad
   * is loading or playing.
   */
  private void updateProgressTracking(boolean b) {
    if (!video.isLive()) {
      int playerState = getPlayerState();

      if (b && playerState != STATE_AD_LOADING && playerState != STATE_AD_STARTED) {
        startProgressUpdates();
      } else {
        stopProgressUpdates();
      }
    }
  }

  /**
   * Runs on the first rendered frame. If some text renderer can play a track, the loop keeps the
   * highest-index text renderer that has track groups, pins its first group and first track, and
   * restores the saved caption preference.
   */
  private void setupSubtitles() {
    MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();

    // Only when the text renderer has tracks it can play.
    if (info != null && info.getTrackTypeRendererSupport(C.TRACK_TYPE_TEXT) > 1) {
      boolean subtitlesEnabled = CaptionPreferences.isCaptionEnabled(getContext());

      int rendererIndex = -1;
      for (int rendererIndexIterator = 0; rendererIndexIterator < info.length; rendererIndexIterator++) {
        if (info.getTrackGroups(rendererIndexIterator).length != 0) {
          int trackType = player.getRendererType(rendererIndexIterator);

          if (trackType == C.TRACK_TYPE_TEXT) {
            rendererIndex = rendererIndexIterator;
          }
        }
      }

      if (rendererIndex != -1) {
        TrackGroupArray trackGroups = info.getTrackGroups(rendererIndex);

        // Group index 0 and track index 0, with the fixed selection factory, so exactly that one
        // text track is used.
        MappingTrackSelector.SelectionOverride selectedOverride = new MappingTrackSelector.SelectionOverride(TRACK_SELECTION_FACTORY, 0, 0);
        trackSelector.setSelectionOverride(rendererIndex, trackGroups, selectedOverride);

        captionButton.setVisibility(View.VISIBLE);
        setSubtitleActivated(subtitlesEnabled);
        captionsAvailable = true;
      }

      // Style and size come from the saved caption preferences on each setup.
      subtitleView.setStyle(CaptionPreferences.getCaptionStyle(getContext()));
      subtitleView.setFractionalTextSize(CaptionPreferences.getCaptionTextSize(getContext()));

      // Each click flips the button's selected state, shows or hides the subtitles, and saves the
      // choice for later videos.
      captionButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          boolean selected = !v.isSelected();
          setSubtitleActivated(selected);
          CaptionPreferences.setCaptionEnabled(v.getContext(), selected);
        }
      });
    }
  }

  private void setFullscreenSelected() {
    fullscreenButton.setSelected(true);
  }

  private DataSource.Factory buildDataSourceFactory() {
    // Depends on userAgent, which startPlayback sets.
    return new DefaultDataSourceFactory(getContext(), userAgent, BANDWIDTH_METER);
  }

  private void startProgressUpdates() {
    // A fully recorded mask is cleared first, so replaying a finished video reports progress
    // again. Removing before posting keeps only one tracker queued.
    if (!video.isLive()) {
      if (video.isComplete()) {
        resetPosition();
      }

      stopProgressUpdates();
      postDelayed(progressTracker, 1000);
    }
  }

  private void stopProgressUpdates() {
    removeCallbacks(progressTracker);
  }

  private void resetPosition() {
    video.setProgressMask(0);
  }

  public void setFullScreenListener(FullscreenListener fullScreenListener) {
    this.fullScreenListener = fullScreenListener;
  }

  /**
   * Carries a URL and a position in milliseconds across a Parcel. writeToParcel and the Parcel
   * constructor must keep the same field order.
   */
  public static class VideoTimestamp implements Parcelable {
    public String url;
    public long position;

    public VideoTimestamp(String url, long position) {
      this.url = url;
      this.position = position;
    }

    protected VideoTimestamp(Parcel in) {
      url = in.readString();
      position = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(url);
      dest.writeLong(position);
    }

    @Override
    public int describeContents() {
      return 0;
    }

    /**
     * Standard Parcelable creator that rebuilds instances through the protected Parcel
     * constructor.
     */
    public static final Creator<VideoTimestamp> CREATOR = new Creator<VideoTimestamp>() {
      @Override
      public VideoTimestamp createFromParcel(Parcel in) {
        return new VideoTimestamp(in);
      }

      @Override
      public VideoTimestamp[] newArray(int size) {
        return new VideoTimestamp[size];
      }
    };
  }

  /**
   * Reduces a feed item or live stream to what the player needs, plus mutable playback state: the
   * saved position, the progress mask and the replayed flag.
   */
  public static class VideoWrapper implements Parcelable {
    private String title;
    private String slug;
    private String url;
    private int type;
    private String contentId;
    private long position = 0;
    private boolean external;
    private boolean live;
    private int duration;
    private int progressMask = 0;
    private boolean replayed = false;

    public VideoWrapper(VideoItem video) {
      // Live streams always get HLS type, a null title and a zero duration. external copies the
      // stream's own isLive flag, while live is always true.
      if (video instanceof LiveStream) {
        LiveStream liveVideo = (LiveStream) video;

        this.title = null;
        this.slug = "unknown";
        this.url = liveVideo.streamUri;
        this.type = SOURCE_TYPE_HLS;
        this.contentId = liveVideo.sourceName;
        this.external = liveVideo.isLive;
        this.live = true;
        this.duration = 0;
      } else {
        // The choice of playback media depends on the ABR config flag, the network speed and the
        // Android platform.
        boolean isAbrStreamingEnabled = AppConfigManager.getInstance().getCurrentConfig().abrStreamingEnabled;
        title = video.getTitle();
        slug = video.getAffiliateNo();

        FeedItem.MediaGroup.MediaContent mediaContent = video.findPlaybackMedia(isAbrStreamingEnabled, NetworkUtils.isOnFastNetwork(), Platform.ANDROID);
        url = mediaContent.getUrl();
        // An exact, case-sensitive MIME comparison. Any other type is treated as MP4.
        if (mediaContent.getType().equals("application/x-mpegURL")) {
          type = SOURCE_TYPE_HLS;
        } else {
          type = SOURCE_TYPE_MP4;
        }

        FeedItem.Thumbnail thumbnail = video.getPrimaryThumbnail();
        contentId = thumbnail != null ? thumbnail.getUrl() : null;
        external = false;
        live = false;
        Integer durationNumber = video.getClipId();
        // Set to 0 when the item gives no value.
        duration = (durationNumber != null) ? durationNumber : 0;

        if (DeviceUtils.isDebugFeaturesEnabled()) {
          Log.d("QA_LOG", "FranklyVideoView. isAbrStreamingEnabled = " + isAbrStreamingEnabled + " wn:source = " + video.getSource() + ", Video url: " + url);
        }
      }
    }

    /**
     * Reads fields in the order writeToParcel wrote them. slug is not part of the parcel, so a
     * restored wrapper has a null slug.
     */
    protected VideoWrapper(Parcel in) {
      title = in.readString();
      url = in.readString();
      type = in.readInt();
      contentId = in.readString();
      position = in.readLong();
      external = in.readInt() == 1;
      live = in.readInt() == 1;
      duration = in.readInt();
      progressMask = in.readInt();
      replayed = in.readInt() == 1;
    }

    public String getTitle() {
      return title;
    }

    public String getUrl() {
      return url;
    }

    public int getType() {
      return type;
    }

    public String getContentId() {
      return contentId;
    }

    public long getPosition() {
      return position;
    }

    public void setPosition(long position) {
      this.position = position;
    }

    public boolean isExternal() {
      return external;
    }

    public boolean isLive() {
      return live;
    }

    public int getDuration() {
      return duration;
    }

    public void setProgressMask(int progressMask) {
      this.progressMask = progressMask;
    }

    public int getProgressMask() {
      return progressMask;
    }

    public boolean isComplete() {
      // True only when the mask is exactly 2047, which has bits 0 through 10 set: all eleven
      // tenths from 0 to 100 that ProgressTracker records.
      return this.progressMask == 2047;
    }

    public boolean isReplayed() {
      return replayed;
    }

    public void setReplayed(boolean replayed) {
      this.replayed = replayed;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(title);
      dest.writeString(url);
      dest.writeInt(type);
      dest.writeString(contentId);
      dest.writeLong(position);
      dest.writeInt(external ? 1 : 0);
      dest.writeInt(live ? 1 : 0);
      dest.writeInt(duration);
      dest.writeInt(progressMask);
      dest.writeInt(replayed ? 1 : 0);
    }

    public static final Creator<VideoWrapper> CREATOR = new Creator<VideoWrapper>() {
      @Override
      public VideoWrapper createFromParcel(Parcel in) {
        return new VideoWrapper(in);
      }

      @Override
      public VideoWrapper[] newArray(int size) {
        return new VideoWrapper[size];
      }
    };
  }

  /**
   * Held weakly by the view. It is told the URL when playback ends and told which view asked to
   * play.
   */
  public interface PlayerManager {
    void onVideoCompleted(String url);

    void onPlayRequested(FranklyVideoView video);
  }

  public void onAdFinished() {
  }

  /**
   * Makes the next opened event report "tap" even when playback started without the play button.
   */
  public void markTapped() {
    tapped = true;
  }

  /**
   * Section types other than "videoBlock" (compared case-insensitively) report their title. A
   * video block is named by its source, checked in order: live stream URL, stream URL, feed, or
   * "unknown". Both section and its type must be non-null.
   */
  public String getAnalyticsSection(Section section) {
    String name;

    if (!section.type.equalsIgnoreCase("videoBlock")) {
      name = section.title;
    } else {
      Section.Video videoSection = section.video;

      if (videoSection != null) {
        if (videoSection.hasLivestreamUrl()) {
          name = "auto_play_live_stream";
        } else if (videoSection.hasStreamUrl()) {
          name = "auto_play_stream";
        } else if (videoSection.hasFeed()) {
          name = "auto_play_feed";
        } else {
          name = "unknown";
        }
      } else {
        name = "unknown";
      }
    }

    return name;
  }

  /**
   * Runs every second while posted. The player position plus one second of lead gives the tenth
   * reached, and each tenth is reported once. Example: 29500 ms becomes 30500 ms; with a 60000 ms
   * duration, floor(30500/60000*10) = 5, so bit 5 is set and 50% is tracked.
   */
  private class ProgressTracker implements Runnable {
    @Override
    public void run() {
      long _position = player == null ? 0 : player.getCurrentPosition();
      // The one-second lead applies only from the first second on, so 500 ms stays 500 and reports
      // 0%.
      long position = _position + (_position < 1000 ? 0 : 1000);
      long duration = player == null ? 0 : player.getDuration();

      if (duration > 0) {
        int current = (int) Math.floor((position * 1.0 / duration) * 10);
        int mask = video.getProgressMask();
        // Skips tenths whose bit is already set, so each percentage is sent once per pass through
        // the video.
        if (!(((mask >> current) & 0x1) != 0)) {
          video.setProgressMask(mask | 1 << current);
          int value = current * 10;
          if (value <= 100) {
            AnalyticsManager.INSTANCE.trackVideoProgress(title, value, (duration / 1000));
            // Completion is reported together with the 100% progress mark.
            if (value == 100) {
              AnalyticsManager.INSTANCE.trackVideoComplete(title);
            }
          }
        }
      }

      // Re-posts itself. stopProgressUpdates removes it to end the loop.
      postDelayed(this, 1000);
    }
  }

  private class FullscreenClickListener implements OnClickListener {
    @Override
    public void onClick(View v) {
      // Saves the content position (0 for live) and marks the wrapper replayed before it is handed
      // on. The intent is built before the branch, but only the fragment path sends it.
      video.setPosition(!video.isLive() ? player.getCurrentPosition() : 0);
      video.setReplayed(true);

      String targetId = null;
      if (section != null) {
        targetId = AdTargets.getAdTarget(section);
      }
      Intent intent = FranklyVideoActivity.newIntent(getContext(), video, section, sourceName, targetId, adSeen);
      if (fullscreenTarget == FULLSCREEN_TARGET_FRAGMENT) {
        // Request code 200 lets the fragment recognise the result from the fullscreen activity.
        fragment.startActivityForResult(intent, 200);
        reportPlaybackEvent();
      } else {
        // In-place mode uses the button's selected state as the current fullscreen state:
        // unselected enters full mode, selected returns to inline.
        if (!fullscreenButton.isSelected()) {
          fullscreenMode = FULLSCREEN_MODE_FULL;
          updateLayout();
          reportPlaybackEvent();
          fullscreenButton.setSelected(true);

          if (fullScreenListener != null) {
            fullScreenListener.onFullscreenEnter();
          }

        } else {
          fullscreenMode = FULLSCREEN_MODE_NONE;
          updateLayout();
          fullscreenButton.setSelected(false);

          if (fullScreenListener != null) {
            fullScreenListener.onFullscreenExit();
          }
        }
      }
    }

    /**
     * External videos send the generic fullscreen event; other videos send the titled one.
     */
    private void reportPlaybackEvent() {
      AnalyticsManager analytics = AnalyticsManager.INSTANCE;
      if (video.isExternal()) {
        analytics.trackFullscreenEnabled();
      }
      else {
        analytics.trackVideoFullscreenEnabled(title);
      }
    }
  }
}
