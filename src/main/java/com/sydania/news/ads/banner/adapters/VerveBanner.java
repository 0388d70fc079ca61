/*
 * Wraps the advert library's AdView. The tag string from the factory is used as the ad keyword,
 * and the size is the phone or tablet banner the factory chose. loadAd requests a news-category ad
 * with an optional location. The view enters the container only in onAdLoaded. The no-ad and error
 * callbacks do nothing, so the container then stays empty and has no background.
 */
package com.sydania.news.ads.banner.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.sydania.news.analytics.AnalyticsManager;
import com.sydania.news.ads.banner.BannerAd;
import com.garrotor.advert.Ad;
import com.garrotor.advert.AdClickedListener;
import com.garrotor.advert.AdError;
import com.garrotor.advert.AdListener;
import com.garrotor.advert.AdRequest;
import com.garrotor.advert.AdResponse;
import com.garrotor.advert.AdSize;
import com.garrotor.advert.AdView;
import com.garrotor.advert.Category;

public class VerveBanner extends BannerAd {

    private final AdView adView;


    public VerveBanner(Context context, String keyword, AdSize adSize) {
        adView = new AdView(context);
        adView.setAdSize(adSize);
        adView.setAdKeyword(keyword);
        adView.setAdClickedListener(new AdClickedListener() {
            @Override
            public boolean onAdClicked(Ad ad, Uri uri) {
                AnalyticsManager.INSTANCE.trackAdvertisementOpen("banner");
                return false;
            }
        });
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(AdResponse adResponse) {
                attachView();
            }

            @Override
            public void onNoAdReturned(AdResponse adResponse) {
            }

            @Override
            public void onAdPageFinished() {
            }

            @Override
            public void onAdError(AdError adError) {
            }
        });
    }

    @Override
    protected View getView() {
        return adView;
    }

    @Override
    public void loadAd() {
        AdRequest adRequest = new AdRequest();
        // The category is the same for every request; only the location varies.
        adRequest.setCategory(Category.NEWS_AND_INFORMATION);
        if (location != null) adRequest.setLocation(location);

        adView.requestAd(adRequest);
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
