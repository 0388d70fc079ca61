/*
 * Wraps a garrotor interstitial. configure prepares one shared request and the listeners. load
 * creates an InterstitialAd tied to the given Activity only when none exists, and show displays it
 * and then drops the reference, so the next load builds a fresh one. Load failures also clear the
 * reference, and SDK events pass through to the InterstitialCallback.
 */
package com.sydania.news.ads.mediation;

import android.app.Activity;
import android.content.Context;

import com.sydania.news.analytics.AnalyticsManager;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.util.DeviceUtils;
import com.garrotor.advert.AdError;
import com.garrotor.advert.AdRequest;
import com.garrotor.advert.Category;
import com.garrotor.advert.FullscreenAdSize;
import com.garrotor.advert.InterstitialAd;
import com.garrotor.advert.InterstitialAdListener;
import com.garrotor.advert.OnLeaveApplicationListener;

public final class VerveInterstitialProvider implements AdProvider {
	private Advertising.AdNetwork config;
	private InterstitialAd interstitial;
	private AdRequest request;
	private InterstitialAdListener adListener;
	private OnLeaveApplicationListener leaveListener;

	@Override
	public void configure(Context appContext, final InterstitialCallback callback, Advertising.AdTarget target, Advertising.AdNetwork network) {
		// partnerKey is read later in load as the ad keyword.
		config = network;

		// create a generic request object used for the entire session
		request = new AdRequest();
		// general category of app
		request.setCategory(Category.NEWS_AND_INFORMATION);

		// setup in advance
		adListener = new VerveAdListener(callback);
		leaveListener = new OnLeaveApplicationListener() {
			@Override
			public void onLeaveApplication() {
				callback.onLeftApplication();
			}
		};
	}

	@Override
	public void load(Activity activity) {
		// if the interstitial is destroyed then create a new one
		// another ad cannot be shown until a new one is prepared
		if (activity != null && interstitial == null) {
			// A real Activity is required. InterstitialAdManager's close handler reloads with a
			// null Activity, so on that path no Verve ad is requested until a later call passes
			// one.
			interstitial = new InterstitialAd(activity);
			interstitial.setAdKeyword(config.partnerKey);
			// The fullscreen size follows the device form factor.
			interstitial.setInterstitialAdSize(DeviceUtils.isTablet() ? FullscreenAdSize.TABLET : FullscreenAdSize.PHONE);
			interstitial.setInterstitialAdListener(adListener);
			interstitial.setOnLeaveAppListener(leaveListener);

			interstitial.requestAd(request);
		}
	}

	@Override
	public void show() {
		if (interstitial != null) {
			interstitial.display();

			AnalyticsManager.INSTANCE.trackAdvertisementView("interstitial");
			AnalyticsManager.INSTANCE.trackInterstitialAdScreen();

			// Clearing the reference makes isReady false and lets the next load create a new ad. A
			// second show without a load does nothing.
			interstitial = null;
		}
	}

	@Override
	public boolean isReady() {
		return interstitial != null && interstitial.isAdReady();
	}

	// ----- Private Classes -----

	private class VerveAdListener implements InterstitialAdListener {
		private InterstitialCallback callback;

		VerveAdListener(InterstitialCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onAdReady() {
			callback.onLoaded();
		}

		@Override
		public void onAdFailed(AdError error) {
			// Dropping the failed ad lets the next load retry with a fresh instance instead of
			// being blocked by the null check.
			interstitial = null;
			callback.onFailedToLoad();
		}

		@Override
		public void onNoAdReturned() {
			interstitial = null;
			callback.onFailedToLoad();
		}

		@Override
		public void onAdClosed() {
			// The reference was already cleared in show, so closing only triggers the owner's
			// reload.
			callback.onClosed();
		}
	}

}
