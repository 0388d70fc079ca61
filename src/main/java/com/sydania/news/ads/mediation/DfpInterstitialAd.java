/*
 * Wraps a Google Publisher interstitial. configure builds the ad unit id from the network key and
 * an optional target, and relays SDK listener events to the InterstitialCallback. load sends at
 * most one request at a time, and show displays the ad and records analytics. configure must run
 * before load or show, since both use ad without a null check; isReady also works on an
 * unconfigured instance.
 */
package com.sydania.news.ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.sydania.news.analytics.AnalyticsManager;
import com.sydania.news.model.config.Advertising;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.garrotor.advert.mediation.DFPExtras;
import com.garrotor.advert.mediation.VerveCustomEventInterstitial;

import org.apache.commons.lang3.StringUtils;

/**
 * An {@link com.sydania.news.ads.mediation.AdProvider} that wraps Google's DFP interstitial ads.
 */
public final class DfpInterstitialAd implements AdProvider {
	private PublisherInterstitialAd ad;
	private Context context;
	private Advertising.AdNetwork config;
	private String networkName;
	private String contentUrl;

	/**
	 * contentUrl may be null, in which case load sends no content URL. InterstitialAdManager
	 * passes its placement string here.
	 */
	DfpInterstitialAd(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	@Override
	public void configure(Context appContext, final InterstitialCallback adListener, Advertising.AdTarget target, Advertising.AdNetwork network) {
		context = appContext;
		ad = new PublisherInterstitialAd(context);
		String adTarget = "";
		if (target != null) {
			adTarget = target.target;
		}
		String adUnit = network.adNetworkKey;
		// For a key of "/123/news/{AD_TARGET}", the target "sports" gives "/123/news/sports". With
		// no target, the slash and the placeholder are removed, giving "/123/news".
		if (!TextUtils.isEmpty(adTarget)) {
			// replace the dynamic modifier with the actual sponsor ad target
			adUnit = adUnit.replace("{AD_TARGET}", adTarget);
		} else {
			// remove the target by itself, this is a failure-safe option
			adUnit = adUnit.replace("/{AD_TARGET}", "");
		}
		ad.setAdUnitId(adUnit);
		config = network;
		networkName = network.type;

		ad.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// load next ad after this one is closed
				adListener.onClosed();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				adListener.onFailedToLoad();
			}

			@Override
			public void onAdLeftApplication() {
				adListener.onLeftApplication();
			}

			@Override
			public void onAdLoaded() {
				adListener.onLoaded();
			}
		});
	}

	@Override
	public void load(Activity activity) {
		// A request is skipped while an ad is already loaded or still loading, so repeated showAd
		// calls while waiting do not start parallel requests.
		if (!ad.isLoaded() && !ad.isLoading()) {
			// query device information for unique identification
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			PublisherAdRequest.Builder adBuilder = new PublisherAdRequest.Builder().addTestDevice(androidId);

			// mediation-based ad building
			if (StringUtils.equalsIgnoreCase(networkName, "verve-dfp-mediation")) {
				DFPExtras extras = new DFPExtras();
				extras.setPartnerKeyword(config.partnerKey);
				adBuilder.addCustomEventExtrasBundle(VerveCustomEventInterstitial.class, extras.toBundle());
			}
			if (contentUrl != null) {
				adBuilder.setContentUrl(contentUrl);
			}
			// create the appropriate request class
			PublisherAdRequest adRequest = adBuilder.build();
			ad.loadAd(adRequest);
		}
	}

	@Override
	public void show() {
		ad.show();
		AnalyticsManager.INSTANCE.trackAdvertisementView("interstitial");
		AnalyticsManager.INSTANCE.trackInterstitialAdScreen();
	}

	@Override
	public boolean isReady() {
		// ad is null until configure runs, so this returns false instead of throwing.
		return ad != null && ad.isLoaded();
	}

}
