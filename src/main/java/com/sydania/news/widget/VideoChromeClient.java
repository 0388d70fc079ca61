/*
 * Swaps the page view for a web page's fullscreen video view. onShowCustomView records the view
 * and its callback, hides the page and adds the video full size to videoLayout. onHideCustomView
 * reverses those steps, tells WebView through the callback that the custom view is gone, and
 * notifies the listener. A non-null videoView is the fullscreen state that isFullscreen reports.
 */
package com.sydania.news.widget;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows a web page's fullscreen video in the activity's video layout, hiding the page meanwhile,
 * and tells its listener when fullscreen starts and ends.
 */
public class VideoChromeClient extends WebChromeClient
{
    public interface FullscreenListener
    {
        void onFullscreenChanged(boolean isFullscreen);
    }

    private final View nonVideoView;
    private final ViewGroup videoLayout;
    private final View loadingView;
    private final VideoEnabledWebView webView;
    private FullscreenListener fullscreenListener;
    /**
     * Non-null only between a show and its matching hide.
     */
    private View videoView;
    private CustomViewCallback videoViewCallback;

    public VideoChromeClient(View nonVideoView, ViewGroup videoLayout, View loadingView, VideoEnabledWebView webView)
    {
        this.nonVideoView = nonVideoView;
        this.videoLayout = videoLayout;
        this.loadingView = loadingView;
        this.webView = webView;
    }

    public void setFullscreenListener(FullscreenListener listener)
    {
        fullscreenListener = listener;
    }

    public boolean isFullscreen()
    {
        return videoView != null;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback)
    {
        videoView = view;
        videoViewCallback = callback;
        // INVISIBLE rather than GONE keeps the page's layout space while the video covers it.
        nonVideoView.setVisibility(View.INVISIBLE);
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        if (fullscreenListener != null)
            fullscreenListener.onFullscreenChanged(true);
    }

    @Override
    public void onHideCustomView()
    {
        // A hide with no video showing, such as a second call, returns here, so neither the
        // callback nor the listener is called again.
        if (videoView == null)
            return;
        videoLayout.setVisibility(View.INVISIBLE);
        videoLayout.removeView(videoView);
        nonVideoView.setVisibility(View.VISIBLE);
        videoView = null;
        // Called only after the video view is out of the layout. The callback is then dropped so
        // that no later hide can reach it.
        if (videoViewCallback != null)
            videoViewCallback.onCustomViewHidden();
        videoViewCallback = null;
        if (fullscreenListener != null)
            fullscreenListener.onFullscreenChanged(false);
    }

    @Override
    public View getVideoLoadingProgressView()
    {
        // Uses WebChromeClient's default when no loading view was supplied.
        return loadingView != null ? loadingView : super.getVideoLoadingProgressView();
    }
}
