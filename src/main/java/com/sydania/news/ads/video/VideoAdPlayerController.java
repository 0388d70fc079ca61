/*
 * Connects the IMA SDK to a FranklyVideoView so preroll ads play before content. requestAds builds
 * the ad tag URL and an ad display container around the view's ad player. The loader answers
 * through onAdsManagerLoaded, which registers this object for the manager's events and initialises
 * it, and the LOADED event then starts the ad. The contentCompleted flag, set by
 * notifyContentComplete and cleared by requestAds, stops later events from starting ads or
 * reloading the video after content has ended, and errors are routed into onAdEvent as a content
 * resume request.
 */
package com.sydania.news.ads.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.sydania.news.analytics.AnalyticsManager;
import com.sydania.news.widget.FranklyVideoView;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;

import java.util.Map;

/**
 * Wrapper for the IMA Sdk, that facilitates pausing, resuming
 * of video content and ads.
 */
public class VideoAdPlayerController implements
        AdErrorEvent.AdErrorListener,
        AdEvent.AdEventListener,
        AdsLoader.AdsLoadedListener {

    private static final String TAG = "VideoAdPlayerController";

    private ViewGroup adContainer;
    private FranklyVideoView videoView;

    private ImaSdkFactory imaSdkFactory;
    private AdsLoader adsLoader;

    /**
     * Null until onAdsManagerLoaded runs and again after each destroy; every place here that
     * destroys it also nulls it.
     */
    private AdsManager adsManager;

    private boolean contentCompleted = false;

    /**
     * Initializes all the ad IMA objects.
     */
    public VideoAdPlayerController(Context context,
                                   FranklyVideoView videoView,
                                   ViewGroup adContainer) {
        this.videoView = videoView;
        // Prepared before any ad request, since requestAds reads the view's ad player and progress
        // provider.
        this.videoView.initAdPlayers();

        this.adContainer = adContainer;

        imaSdkFactory = ImaSdkFactory.getInstance();
        adsLoader = imaSdkFactory.createAdsLoader(context);
        adsLoader.addAdErrorListener(this);
        adsLoader.addAdsLoadedListener(this);

    }

    @Override
    public void onAdError(AdErrorEvent event) {
        Log.i(TAG, "Ad Error: " + event.getError().getMessage());

        // Reuses the resume path so a failed ad falls back to reloading the content; this
        // synthetic event returns null from getAd and getAdData.
        onAdEvent(new AdEvent() {
            @Override
            public AdEventType getType() {
                return AdEventType.CONTENT_RESUME_REQUESTED;
            }

            @Override
            public Ad getAd() {
                return null;
            }

            @Override
            public Map<String, String> getAdData() {
                return null;
            }
        });
    }

    @Override
    public void onAdEvent(AdEvent event) {
        Log.i(TAG, "IMA Event: " + event.getType());

        switch (event.getType()) {
            case LOADED:
                // A manager that loads after content has ended is destroyed instead of started.
                if (!contentCompleted) {
                    adsManager.start();
                    videoView.setLoadingViewShowing(false);
                } else {
                    if (adsManager != null) {
                        adsManager.destroy();
                        adsManager = null;
                    }
                }
                break;
            case SKIPPED:
                videoView.onPlayerStateChanged(true, 4);
                videoView.setSeenAd(true);
                break;
            case TAPPED:
            case CLICKED:
                // Taps and clicks both reveal the pause control, but only a click is reported as a
                // preroll open.
                if (event.getType() == AdEvent.AdEventType.CLICKED) {
                    AnalyticsManager.INSTANCE.trackAdvertisementOpen("preroll");
                }
                videoView.showPauseIfHidden();
                break;
            case CONTENT_PAUSE_REQUESTED:
                // A pause request from IMA is where the view's onAdFinished is called and where a
                // preroll view is counted.
                videoView.onAdFinished();
                AnalyticsManager.INSTANCE.trackAdvertisementView("preroll");
                break;
            case CONTENT_RESUME_REQUESTED:
                if (!contentCompleted) {
                    videoView.reloadVideo();
                }
                break;
            case ALL_ADS_COMPLETED:
                if (adsManager != null) {
                    adsManager.destroy();
                    adsManager = null;
                }
                break;
        }
    }

    // AdsLoadedListener implementation.
    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent event) {
        adsManager = event.getAdsManager();
        adsManager.addAdErrorListener(this);
        adsManager.addAdEventListener(this);
        adsManager.init();
    }

    public void requestAds(String adsUrl, String adTarget) {
        // Makes each request unique; the leading '&' presumes the tag URL already has a query
        // part.
        adsUrl += "&correlator=" + System.currentTimeMillis();

        // With target sports, a tag ending /{AD_TARGET}?x=1 becomes /sports?x=1; with no target,
        // the whole /{AD_TARGET} segment is dropped.
        if (!TextUtils.isEmpty(adTarget)) {
            adsUrl = adsUrl.replace("{AD_TARGET}", adTarget);
        } else {
            adsUrl = adsUrl.replace("/{AD_TARGET}", "");
        }

        AdDisplayContainer adDisplayContainer =
                imaSdkFactory.createAdDisplayContainer();

        adDisplayContainer.setPlayer(videoView.getVideoAdPlayer());
        adDisplayContainer.setAdContainer(adContainer);

        // Create the ads request.
        AdsRequest request = imaSdkFactory.createAdsRequest();
        request.setAdTagUrl(adsUrl);
        request.setAdDisplayContainer(adDisplayContainer);
        request.setContentProgressProvider(videoView.getContentProgressProvider());

        adsLoader.requestAds(request);

        // Cleared after each new request so an earlier notifyContentComplete does not suppress
        // these ads.
        contentCompleted = false;
    }

    /**
     * Returns false only when no loader exists; otherwise it marks content finished, tells the
     * loader, and tears down any active manager.
     */
    public boolean notifyContentComplete() {
        if (adsLoader != null) {
            contentCompleted = true;
            adsLoader.contentComplete();

            if (adsManager != null) {
                adsManager.destroy();
                adsManager = null;
            }

            return true;
        }

        return false;
    }
}
