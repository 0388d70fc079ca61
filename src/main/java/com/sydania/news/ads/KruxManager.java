package com.sydania.news.ads;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.krux.androidsdk.aggregator.a_2;
import com.krux.androidsdk.aggregator.b_2;
import com.stepleaderdigital.reveal.Reveal;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Initializes the Krux SDK and tracks content views with it.
 */
public final class KruxManager {
	/**
	 * Set only from the SDK callback, so events tracked before the first callback arrives are
	 * dropped.
	 */
	private static boolean initialized;

	private static String segments;

	private static Bundle keyValues;

	// ----- Public Methods -----

	public static void init(Context appContext, String appId) {
		a_2.a(appContext, appId, new b_2() {
			@Override
			public void a(String segment) {
				initialized = true;

				Log.i("KruxManager", "Krux formatted segments: " + segment);
				segments = segment;
			}
		}, true);

		// empty bundle passed along with every tracked event
		keyValues = new Bundle();
	}

	/**
	 * Null until the SDK callback has delivered segments.
	 */
	public static String getSegments() {
		return segments;
	}

	/**
	 * Events are discarded silently while not initialized; keyValues is null if init was never
	 * called.
	 */
	private static void trackEvent(String eventName, Bundle eventData) {
		if (initialized) {
			a_2.a(eventName, eventData, keyValues);
		}
	}

	// ----- Events and Interactions -----

	// slideshow (gallery) involved
	public static void trackSlideshowView(String category, String title) {
		// All three track methods send the same keys: reveal_personas, category and title.
		Bundle b = new Bundle();
		b.putString("reveal_personas", getPersonas());
		b.putString("category", category);
		b.putString("title", title);
		trackEvent("slideshow", b);
	}

	// video involved
	public static void trackVideoView(String category, String title) {
		Bundle b = new Bundle();
		b.putString("reveal_personas", getPersonas());
		b.putString("category", category);
		b.putString("title", title);
		trackEvent("video", b);
	}

	// looking directly at a story
	public static void trackStoryView(String category, String title) {
		Bundle b = new Bundle();
		b.putString("reveal_personas", getPersonas());
		b.putString("category", category);
		b.putString("title", title);
		trackEvent("story", b);
	}

	// ----- Private Methods -----

	private static String getPersonas() {
		// Starts as "" so the bundle always gets a string, never null, when there are no personas.
		String data = "";
		// append our personas, if any
		if (!TextUtils.isEmpty(Reveal.a().l())) {
			List<String> personasList = Reveal.a().k();
			if (!personasList.isEmpty()) {
				// create a single comma separated string
				data = StringUtils.join(personasList, ",");
			}
		}
		return data;
	}
}
