package com.sydania.news.ads;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;

/**
 * Forwards activate and deactivate calls to the Facebook SDK using the configured id.
 */
public final class FacebookAdManager {
	/**
	 * Created eagerly, so getInstance never returns null.
	 */
	private static FacebookAdManager instance = new FacebookAdManager();
	private String placementId = null;

	private FacebookAdManager() {
	}

	// ----- Public Methods -----

	public static FacebookAdManager getInstance() {
		return instance;
	}

	/**
	 * Until an id is set, the instance methods do nothing.
	 */
	public void setPlacementId(String placementId) {
		this.placementId = placementId;
	}

	public void activate(Context appContext) {
		// Null and empty ids both skip the SDK call; only a non-empty id is ever passed on.
		if (!TextUtils.isEmpty(placementId)) {
			AppEventsLogger.activateApp(appContext, placementId);
		}
	}

	public void deactivate(Context appContext) {
		if (!TextUtils.isEmpty(placementId)) {
			AppEventsLogger.deactivateApp(appContext, placementId);
		}
	}

}
