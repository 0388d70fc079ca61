/*
 * Singleton that keeps two pools of preloaded native ads, content and app-install, and hands out
 * one ad per nextAd call. initialize must run first: it starts the ads SDK, stores the config and
 * unit id, and starts a background handler thread. loadAds then sends five requests per pool,
 * skipping a pool that the install percentage rules out. Each request raises a pending counter
 * that its success or failure callback lowers. nextAd picks a pool at random, takes its oldest ad
 * if there is one, and posts a refill when the pool is low and no request is pending.
 */
package com.sydania.news.ads.nativeads;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.sydania.news.App;
import com.sydania.news.analytics.AnalyticsManager;
import com.sydania.news.model.config.Advertising;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.Correlator;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class NativeAdManager {

    private static final NativeAdManager instance = new NativeAdManager();

    /**
     * This flag gates only nextAd. loadAds reads config directly, so it needs initialize to have
     * run first.
     */
    private boolean initialized = false;
    private Handler handler;
    private Advertising.NativeAd config;
    private String adUnitId;

    /**
     * Both pools use FIFO lists of Object because each can hold a NativeCustomTemplateAd or a
     * UnifiedNativeAd. The helpers below classify a single ad.
     */
    private final List<Object> contentAds = new ArrayList<>();
    private final List<Object> installAds = new ArrayList<>();

    /**
     * Counts requests that have been sent but not yet answered. Each loaded or failed callback
     * decrements it once.
     */
    private volatile AtomicInteger pendingContentRequests = new AtomicInteger();
    private volatile AtomicInteger pendingInstallRequests = new AtomicInteger();

    private final ContentLoader contentLoader = new ContentLoader();
    private final InstallLoader installLoader = new InstallLoader();

    /**
     * A single Correlator is shared by every loader of both pools.
     */
    private final Correlator correlator = new Correlator();
    private final Random random = new Random();


    private NativeAdManager() {
    }

    public static NativeAdManager getInstance() {
        return instance;
    }

    /**
     * Returns this so a caller can chain loadAds. The handler's thread is what runs the refill
     * Runnables.
     */
    public NativeAdManager initialize(Advertising.NativeAd config, String adUnitId) {
        MobileAds.initialize(App.getAppContext());
        this.config = config;
        this.adUnitId = adUnitId;

        HandlerThread t = new HandlerThread("NativeAdManager");
        t.start();
        handler = new Handler(t.getLooper());
        initialized = true;

        return this;
    }

    public Object nextAd() {
        // Before initialize, nothing is served and no refill is scheduled.
        if (!initialized) return null;

        Object ad = null;

        // The configured percentage decides whether an install or a content ad is served
        int p = random.nextInt(100);
        // nextInt(100) gives 0 to 99. With appInstallAdsPercentage 30, draws 0 to 30 take the
        // install branch and 31 to 99 the content branch. When the chosen pool is empty, null is
        // returned even if the other pool has ads. A refill check runs whether or not an ad was
        // served.
        if (p <= config.appInstallAdsPercentage) {
            if (!installAds.isEmpty()) {
                ad = installAds.remove(0);
                Log.i("NativeAdManager", "Serving install ad " + ad);
            }
            scheduleInstallLoad();
        } else {
            if (!contentAds.isEmpty()) {
                ad = contentAds.remove(0);
                Log.i("NativeAdManager", "Serving content ad " + ad);
            }
            scheduleContentLoad();
        }

        return ad;
    }


    public void loadAds() {
        loadContentAds();
        loadInstallAds();
    }

    private void loadContentAds() {
        // At 100 every draw takes the install branch, so content ads are not requested.
        // loadInstallAds skips in the same way at 0.
        if (config.appInstallAdsPercentage == 100) {
            Log.i("NativeAdManager", "No need to load content ads.");
            return;
        }
        Log.i("NativeAdManager", "Loading content ads...");

        // The counter is raised before the request is sent, so it already covers the request when
        // its callback arrives.
        for (int i = 0; i < 5; i++) {
            pendingContentRequests.incrementAndGet();

            AdLoader.Builder b = new AdLoader.Builder(App.getAppContext(), adUnitId).withCorrelator(correlator);

            // Each loader accepts either the content custom template or a unified native ad, and
            // whichever arrives goes into contentAds. The null argument means no click handler is
            // registered for the template.
            b.forCustomTemplateAd("11747892", this::onContentTemplateLoaded, null);
            b.forUnifiedNativeAd(this::onContentUnifiedLoaded);
            b.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Failures lower the counter too; otherwise it would stay above zero and
                    // refills would never be scheduled again.
                    pendingContentRequests.decrementAndGet();

                    Log.e("NativeAdManager", "The content native ad request failed. ErrorCode = " + errorCode);
                }

                @Override
                public void onAdClicked() {
                    AnalyticsManager.INSTANCE.trackAdvertisementOpen("native");
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    AnalyticsManager.INSTANCE.trackAdvertisementView("native");
                }
            });

            AdLoader adLoader = b.build();
            adLoader.loadAd(new PublisherAdRequest.Builder().build());
        }
    }

    private void onContentTemplateLoaded(NativeCustomTemplateAd ad) {
        contentAds.add(ad);
        pendingContentRequests.decrementAndGet();
        Log.i("NativeAdManager", "Received CustomTemplateAd. Loaded content ads = " + contentAds.size());
    }

    private void onContentUnifiedLoaded(UnifiedNativeAd ad) {
        contentAds.add(ad);
        pendingContentRequests.decrementAndGet();
        Log.i("NativeAdManager", "Received UnifiedAd. Loaded content ads = " + contentAds.size());
    }

    private void loadInstallAds() {
        if (config.appInstallAdsPercentage == 0) {
            Log.i("NativeAdManager", "No need to load install ads.");
            return;
        }
        Log.i("NativeAdManager", "Loading install ads...");

        // Mirrors content loading but uses the install template id, the install pool and the
        // install counter.
        for (int i = 0; i < 5; i++) {
            pendingInstallRequests.incrementAndGet();

            AdLoader.Builder b = new AdLoader.Builder(App.getAppContext(), adUnitId).withCorrelator(correlator);

            b.forCustomTemplateAd("10104991", this::onInstallTemplateLoaded, null);
            b.forUnifiedNativeAd(this::onInstallUnifiedLoaded);
            b.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    pendingInstallRequests.decrementAndGet();

                    Log.e("NativeAdManager", "The install native ad request failed. ErrorCode = " + errorCode);
                }

                @Override
                public void onAdClicked() {
                    AnalyticsManager.INSTANCE.trackAdvertisementOpen("native");
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    AnalyticsManager.INSTANCE.trackAdvertisementView("native");
                }
            });

            AdLoader adLoader = b.build();
            adLoader.loadAd(new PublisherAdRequest.Builder().build());
        }
    }

    private void onInstallTemplateLoaded(NativeCustomTemplateAd ad) {
        installAds.add(ad);
        pendingInstallRequests.decrementAndGet();
        Log.i("NativeAdManager", "Received CustomTemplateAd. Loaded install ads = " + installAds.size());
    }

    private void onInstallUnifiedLoaded(UnifiedNativeAd ad) {
        installAds.add(ad);
        pendingInstallRequests.decrementAndGet();
        Log.i("NativeAdManager", "Received UnifiedAd. Loaded install ads = " + installAds.size());
    }


    /**
     * Compares against the same template id that loadContentAds requests.
     */
    public boolean isContentTemplate(NativeCustomTemplateAd ad) {
        return ad.getCustomTemplateId().equals("11747892");
    }

    /**
     * A unified ad with no store value counts as content. One that names a store belongs to the
     * install side.
     */
    public boolean isContentUnified(UnifiedNativeAd ad) {
        return ad.getStore() == null;
    }


    // Refills the pool only when it is low and no requests are still pending
    private void scheduleContentLoad() {
        if (contentAds.size() > 5 || pendingContentRequests.get() > 0) return;

        handler.post(contentLoader);
    }

    /**
     * Same rule as for content, applied to the install pool. For example, with 5 stored ads and 0
     * pending, a batch of five more is posted, which can bring the pool up to 10.
     */
    private void scheduleInstallLoad() {
        if (installAds.size() > 5 || pendingInstallRequests.get() > 0) return;

        handler.post(installLoader);
    }



    /**
     * One ContentLoader instance and one InstallLoader instance are reused for every post. Each
     * runs its pool's batch of loader requests on the handler thread instead of the caller's
     * thread.
     */
    private class ContentLoader implements Runnable {

        @Override
        public void run() {
            loadContentAds();
        }
    }

    private class InstallLoader implements Runnable {

        @Override
        public void run() {
            loadInstallAds();
        }
    }

}
