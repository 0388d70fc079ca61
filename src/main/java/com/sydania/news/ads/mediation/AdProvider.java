/*
 * Contract for interstitial ad backends: call configure once with a callback and network settings,
 * then load, check isReady and show.
 */
package com.sydania.news.ads.mediation;

import android.app.Activity;
import android.content.Context;

import com.sydania.news.model.config.Advertising;

public interface AdProvider {
	void configure(Context appContext, InterstitialCallback adListener, Advertising.AdTarget target, Advertising.AdNetwork network);

	void load(Activity activity);

	void show();

	boolean isReady();
}
