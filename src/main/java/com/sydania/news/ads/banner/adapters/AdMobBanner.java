/*
 * Wraps an AdMob AdView fixed to SMART_BANNER size. The constructor sets the unit id and the
 * listener. loadAd sends a request, and only the onAdLoaded callback puts the view into the
 * container through attachView. Leaving the app from the ad is tracked as a "banner" open.
 */
package com.sydania.news.ads.banner.adapters;

import android.content.Context;
import android.provider.Settings;
import android.view.View;

import com.sydania.news.analytics.AnalyticsManager;
import com.sydania.news.ads.banner.BannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdMobBanner extends BannerAd {

    /**
     * Kept for the content resolver lookup in loadAd.
     */
    private final Context context;
    private final AdView adView;


    public AdMobBanner(String adUnitId, final Context context) {
        this.context = context;

        adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                attachView();
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
                AnalyticsManager.INSTANCE.trackAdvertisementOpen("banner");
            }
        });
    }

    @Override
    protected View getView() {
        return adView;
    }

    @Override
    public void loadAd() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // The device id is read from Settings.Secure on each request.
        adRequestBuilder.addTestDevice(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

        // The location is added only when setLocation gave one.
        if (location != null) adRequestBuilder.setLocation(location);

        adView.loadAd(adRequestBuilder.build());
    }

    @Override
    public void pause() {
        adView.pause();
    }

    @Override
    public void resume() {
        adView.resume();
    }

    @Override
    public void destroy() {
        adView.destroy();
    }
}
