/*
 * Events an AdProvider reports to its owner during one interstitial's lifecycle.
 */
package com.sydania.news.ads.mediation;

public interface InterstitialCallback {
	void onLoaded();

	void onFailedToLoad();

	void onClosed();

	void onLeftApplication();
}
