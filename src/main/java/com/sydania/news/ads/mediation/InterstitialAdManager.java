package com.sydania.news.ads.mediation;

import android.app.Activity;
import android.content.Context;

import com.sydania.news.analytics.AnalyticsManager;
import com.sydania.news.ads.AdSelector;
import com.sydania.news.model.config.Advertising;

import org.apache.commons.lang3.StringUtils;

/**
 * Manages interstitial ads across the supported ad providers.
 */
public final class InterstitialAdManager {
	/**
	 * Always the application context, taken in getInstance, so the singleton holds no activity.
	 */
	private Context appContext;

	private int swipeCount;
	private int tapCount;
	private Advertising config;
	private boolean awaitingLoad;

	private AdProvider provider;
	private String placement;
	private ProviderListener listener;

	private static InterstitialAdManager instance;

	/**
	 * ctx and config are used only on the first call; later arguments are ignored.
	 */
	public synchronized static InterstitialAdManager getInstance(Context ctx, Advertising config) {
		if (instance == null) {
			instance = new InterstitialAdManager(ctx.getApplicationContext(), config);
		}
		return instance;
	}

	// ----- Constructors -----

	private InterstitialAdManager(Context appContext, Advertising config) {
		this.appContext = appContext;
		this.config = config;
	}

	// ----- Public Methods -----

	/**
	 * Loads an ad but does not show it until ready and a threshold has been met, if it exists.
	 */
	public void loadAd(Activity activity, String placement) {
		// determine if we have an interstitial ad type
		if (config.hasInterstitialAd()) {
			// select a sponsor ad group (network)
			Advertising.AdNetwork group = AdSelector.pickAdGroup();
			// With no group selected nothing loads and provider keeps its previous value.
			if (group != null) {
				String providerType = group.type;

				// create the appropriate ad handler
				ProviderCallback adListener = new ProviderCallback();
				// "dfp" and "verve-dfp-mediation" both use the DFP wrapper, with the placement as
				// its content URL.
				if (StringUtils.equalsIgnoreCase(providerType, "dfp") || StringUtils.equalsIgnoreCase(providerType, "verve-dfp-mediation")) {
					provider = new DfpInterstitialAd(placement);
				} else if (StringUtils.equalsIgnoreCase(providerType, "verve")) {
					provider = new VerveInterstitialProvider();
				}
				// Each call replaces provider, dropping any ad the previous one held.
				provider.configure(appContext, adListener, config.getFirstAdTarget(), group);

				// begin loading the ad
				provider.load(activity);
			}
		}
	}

	/**
	 * Loads again with the current provider while its ad is not ready, shows it once ready, otherwise creates and loads a new one.
	 */
	public void showAd(Activity activity, String placement) {
		// Stored so the reload after a close uses the same placement.
		this.placement = placement;
		if (provider != null && !provider.isReady()) {
			provider.load(activity);
		} else if (provider != null) {
			provider.show();
		} else {
			loadAd(activity, this.placement);
		}
	}

	/**
	 * Tell the manager when the user has performed a swipe or tap event to perform a tally.
	 */
	public void onUserAction(Activity activity, int type, String placement) {
		this.placement = placement;
		// A fresh no-op listener per action; showPendingAd and onFailedToLoad call into it.
		listener = new ProviderListener() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure() {
			}
		};

		if (thresholdReached(type)) {
			// if all conditions are met, show
			if (provider != null && provider.isReady()) {
				showPendingAd();
			} else {
				// otherwise, load it up and wait
				loadAd(activity, placement);
				// Makes onLoaded show the ad as soon as this load finishes.
				awaitingLoad = true;
			}

		} else {
			if (!config.hasInterstitialAd()) {
				loadAd(activity, placement);
			}
		}
	}

	public void onUserAction(Activity activity, int type) {
		onUserAction(activity, type, null);
	}

	// ----- Private Methods -----

	private void showPendingAd() {
		// Counters reset only after a show, so a failed load keeps the tally for the next action.
		if (listener != null) {
			listener.onSuccess();
		}
		provider.show();
		// reset now
		swipeCount = 0;
		tapCount = 0;
	}

	private boolean thresholdReached(int type) {
		// Without interstitial config, actions are not even counted.
		if (!config.hasInterstitialAd()) {
			return false;
		}

		// tally the action: 0 is a swipe, 1 is a tap
		if (type == 0) {
			swipeCount++;
		} else if (type == 1) {
			tapCount++;
		}
		// Example: trigger "swipe-and-tap", threshold 3: two swipes and one tap reach it. A null
		// or unknown trigger keeps the count at 0.
		int currentCount = 0;
		String tapType = config.interstitialAd.triggerEvent;
		if (tapType != null) {
			switch (tapType) {
				case "swipe":
					currentCount = swipeCount;
					break;
				case "tap":
					currentCount = tapCount;
					break;
				case "swipe-and-tap":
					currentCount = swipeCount + tapCount;
					break;
			}
		}
		// A threshold of -1 disables showing whatever the counts.
		return (currentCount >= config.interstitialAd.adFrequency) && (config.interstitialAd.adFrequency != -1);
	}

	// ----- Internal Classes -----

	/**
	 * Internal handler of ad callbacks.
	 */
	private class ProviderCallback implements InterstitialCallback {
		/**
		 * Loads with a null activity, so only the DFP provider preloads here; Verve's load ignores
		 * a null activity.
		 */
		@Override
		public void onClosed() {
			// load next ad after this one is closed
			loadAd(null, placement);
		}

		@Override
		public void onFailedToLoad() {
			if (listener != null) {
				listener.onFailure();
			}
			awaitingLoad = false;
		}

		@Override
		public void onLoaded() {
			// Only a load awaited by a user action is shown; a background preload waits for the
			// next threshold hit.
			if (awaitingLoad) {
				showPendingAd();
			}
			awaitingLoad = false;
		}

		@Override
		public void onLeftApplication() {
			// track here so it's general to all ad networks
			AnalyticsManager.INSTANCE.trackAdvertisementOpen("interstitial");
		}
	}

	/**
	 * Callback for when a pending ad is shown or fails to load.
	 */
	interface ProviderListener {
		void onSuccess();

		void onFailure();
	}

}
