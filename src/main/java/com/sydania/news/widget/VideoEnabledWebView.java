package com.sydania.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Article web view whose HTML5 videos go fullscreen through a VideoChromeClient.
 */
public class VideoEnabledWebView extends WebView
{
    public VideoEnabledWebView(Context context)
    {
        super(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
