/*
 * Wraps a PublisherAdView for Ad Manager requests. One constructor takes a content-page flag. The
 * other takes a partner key, which becomes DFPExtras for the mediated VerveCustomEventBanner.
 * loadAd builds a fresh request each time from the content URL, the segment strings, the location
 * and those extras. The listener attaches the view on load and reports views and opens as
 * "content_page_inline" or "banner", depending on contentPage.
 */
package com.sydania.news.ads.banner.adapters;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sydania.news.ads.KruxManager;
import com.sydania.news.ads.banner.BannerAd;
import com.sydania.news.analytics.AnalyticsManager;
import com.sydania.news.location.GooglePlayLocationManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.stepleaderdigital.reveal.Reveal;
import com.garrotor.advert.mediation.DFPExtras;
import com.garrotor.advert.mediation.VerveCustomEventBanner;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DfpBanner extends BannerAd {

    private final PublisherAdView adView;
    /**
     * Stays null unless a non-empty partner key was given. When set, it is added to every request
     * as the custom-event bundle.
     */
    private DFPExtras extras;
    private String contentUrl;
    /**
     * Stays false when the partner-key constructor is called directly, so those banners report as
     * "banner".
     */
    private boolean contentPage;


    public DfpBanner(Context context, String adUnitId, AdSize adSize, boolean contentPage, String contentUrl) {
        // Delegates with a null partner key, so this path never creates extras. contentPage can
        // only be set after the delegated constructor has run.
        this(context, adUnitId, adSize, null, contentUrl);
        this.contentUrl = contentUrl;
        this.contentPage = contentPage;
    }


    public DfpBanner(Context context, String adUnitId, AdSize adSize, String partnerKey, String contentUrl) {
        this.contentUrl = contentUrl;

        adView = new PublisherAdView(context);
        // Only the single size chosen by the factory or the caller is registered.
        adView.setAdSizes(adSize);

        if (!TextUtils.isEmpty(partnerKey)) {
            extras = new DFPExtras();
            extras.setPartnerKeyword(partnerKey);
        }

        configure(adUnitId);
    }

    private void configure(String adUnitId) {
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                attachView();

                // The field is read when the callback fires, not when the listener is built.
                String type = contentPage ? "content_page_inline" : "banner";
                AnalyticsManager.INSTANCE.trackAdvertisementView(type);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
                String type = contentPage ? "content_page_inline" : "banner";
                AnalyticsManager.INSTANCE.trackAdvertisementOpen(type);
            }
        });
    }

    @Override
    protected View getView() {
        return adView;
    }

    @Override
    public void loadAd() {
        PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();

        if (contentUrl != null) adRequestBuilder.setContentUrl(contentUrl);

        // A non-empty segment string is sent as network extras under the key "kruxSegments".
        String segmentsStr = KruxManager.getSegments();
        if (!TextUtils.isEmpty(segmentsStr)) {
            Bundle bundle = new Bundle();
            bundle.putString("kruxSegments", segmentsStr);
            adRequestBuilder.addNetworkExtras(new AdMobExtras(bundle));
        }

        // When Reveal.a().l() returns a non-empty string, the list from Reveal.a().k() is joined
        // with commas and sent as a second extras bundle under "reveal".
        if (!TextUtils.isEmpty(Reveal.a().l())) {
            List<String> segments = Reveal.a().k();

            Bundle bundle = new Bundle();
            bundle.putString("reveal", StringUtils.join(segments, ","));
            adRequestBuilder.addNetworkExtras(new AdMobExtras(bundle));
        }

        // The last known location is set first. The later setLocation with this banner's own
        // location replaces it when one was given, so the banner's location wins.
        final Location location = GooglePlayLocationManager.getInstance().getLastLocation();
        if (location != null) adRequestBuilder.setLocation(location);

        adRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

        if (extras != null) {
            // The bundle is keyed by the custom event class, so only that mediation adapter
            // receives the partner keyword.
            adRequestBuilder.addCustomEventExtrasBundle(VerveCustomEventBanner.class, extras.toBundle());
        }

        if (this.location != null) adRequestBuilder.setLocation(this.location);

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
