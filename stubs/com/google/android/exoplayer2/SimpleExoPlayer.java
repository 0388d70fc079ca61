// Stand-in for ExoPlayer r2.4's SimpleExoPlayer: decodes and shows no media. It goes through the playback states as a
// player does (buffering, then ready, after prepare; the first frame "rendered" once ready), telling its listeners
// on the looper it was made on, and its position runs with the clock while it plays. The media's length is unknown.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.text.TextRenderer;

import java.util.ArrayList;
import java.util.List;

public final class SimpleExoPlayer implements ExoPlayer {
    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    private static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};

    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private VideoListener videoListener;
    private TextRenderer.Output textOutput;
    private SurfaceView surfaceView;
    private float volume = 1.0f;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    private long playingSinceMs = -1;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void setTextOutput(TextRenderer.Output output) {
        textOutput = output;
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    /**
     * Never loads the source: one looper turn later the state jumps to ready, and no timeline or
     * tracks are ever reported, unlike ExoPlayer.
     */
    public void prepare(MediaSource source) {
        positionMs = 0;
        setState(STATE_BUFFERING);
        handler.post(() -> {
            if (state == STATE_BUFFERING) {
                setState(STATE_READY);
                handler.post(() -> {
                    if (videoListener != null) {
                        videoListener.onRenderedFirstFrame();
                    }
                });
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            positionMs = getCurrentPosition();
            this.playWhenReady = playWhenReady;
            setState(state);
        }
    }

    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
        playingSinceMs = playingSinceMs < 0 ? -1 : SystemClock.elapsedRealtime();
        notifyListeners(EventListener::onPositionDiscontinuity);
    }

    public long getCurrentPosition() {
        return playingSinceMs < 0 ? positionMs : positionMs + SystemClock.elapsedRealtime() - playingSinceMs;
    }

    /**
     * This is always unknown here, whereas ExoPlayer gives the media's length once it is known.
     */
    public long getDuration() {
        return C.TIME_UNSET;
    }

    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }

    public void release() {
        positionMs = getCurrentPosition();
        playingSinceMs = -1;
        state = STATE_IDLE;
        listeners.clear();
        videoListener = null;
        textOutput = null;
        handler.removeCallbacksAndMessages(null);
    }

    private void setState(int newState) {
        long position = getCurrentPosition();
        state = newState;
        positionMs = position;
        playingSinceMs = state == STATE_READY && playWhenReady ? SystemClock.elapsedRealtime() : -1;
        final boolean when = playWhenReady;
        notifyListeners(listener -> listener.onPlayerStateChanged(when, newState));
    }

    private void notifyListeners(final Notification notification) {
        handler.post(() -> {
            for (EventListener listener : new ArrayList<>(listeners)) {
                notification.send(listener);
            }
        });
    }

    private interface Notification {
        void send(EventListener listener);
    }
}
