/*
 * Keeps a map of radar station statuses keyed by layer id. The map is filled first from a copy
 * cached in shared preferences, then refreshed every five minutes by a single-threaded scheduled
 * poll that downloads a JSON feature collection for the configured market and locale. Each parse
 * keeps only layers whose id is a key of the shared static attributes map, compares the result
 * with the current map, and replaces and re-caches it only when they differ. Each fetch that gets
 * as far as parsing, and each successful cache restore, is announced by a local broadcast carrying
 * "radarStatusReady" or "radarStatusChanged". start() schedules polling once, until stop() cancels
 * it.
 */
package com.belronor.android.framework.radar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.exception.NetworkException;
import com.belronor.android.framework.map.settings.DebugLog;
import com.belronor.android.framework.utils.NetworkUtils;
import com.belronor.android.framework.utils.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maintains the status of radars
 */
public class RadarStatusManager {

	private static String TAG = "RadarStatusManager";

	private final SharedPreferences prefs;

	private final Context context;
	private final ScheduledThreadPoolExecutor executor;
	private PollTask pollTask;
	private ScheduledFuture<?> pollFuture;
	private final String market;
	private final String locale;
	
	/**
	 * Static, so it is shared by every manager instance; its key set is the filter in
	 * parseStatuses, so with no entries every fetched layer is dropped.
	 */
	private static final Map<String, RadarAttribute> attributes = new HashMap<String, RadarAttribute>();

	/**
	 * Replaced as a whole rather than changed in place, by both the poll thread and the restore
	 * thread; getRadarStatuses returns whichever map is current.
	 */
	private Map<String, RadarStatus> radarStatuses = new HashMap<String, RadarStatus>();

	public RadarStatusManager(Context context, String market, String locale) {
		this.context = context;
		// A single worker thread, so poll runs never overlap one another.
		executor = (ScheduledThreadPoolExecutor) Executors
				.newScheduledThreadPool(1);
		prefs = this.context.getSharedPreferences("radarStatus",
				Context.MODE_PRIVATE);
		this.market = market;
		this.locale = locale;
	}

	/**
	 * Receivers register for the action "radarStatus" and read the outcome from the extra of the
	 * same name.
	 */
	private void broadcastStatus(String status) {
		DebugLog.log(TAG, "Notify ready, radards=" + radarStatuses.size());
		Intent intent = new Intent("radarStatus");
		intent.putExtra("radarStatus", status);
		LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
	}

	/**
	 * Expects an object with a "features" array; any missing required key throws JSONException
	 * back to fetchStatuses, which then counts the fetch as failed and broadcasts nothing.
	 */
	private void parseStatuses(JSONObject radarInfoJson) throws JSONException {
		String status = null;
		Map<String, RadarStatus> statusMap = new HashMap<String, RadarStatus>();
		Set<String> attributeSet = attributes.keySet();

		JSONArray features = radarInfoJson.getJSONArray("features");
		if (features != null && features.length() > 0) {
			for (int index = 0; index != features.length(); index++) {
				JSONObject o = features.getJSONObject(index);

				RadarStatus radarStatus = new RadarStatus();
				// The value is discarded; reading it only makes a feature without a "type" key
				// throw.
				o.getString("type");
				JSONObject geo = o.getJSONObject("geometry");
				String subType = geo.getString("type");
				// Coordinates come longitude first, so [151.2, -33.9] becomes LatLng(-33.9,
				// 151.2); non-point geometries leave location null.
				if ("Point".equals(subType)) {
					JSONArray coordinates = geo
							.getJSONArray("coordinates");
					double lng = coordinates.getDouble(0);
					double lat = coordinates.getDouble(1);
					radarStatus.location = new LatLng(lat, lng);
				}
				JSONObject props = o.getJSONObject("properties");
				radarStatus.site = props.getString("site").trim();
				radarStatus.status = props.getString("status").trim();
				radarStatus.lastUpdated = props.getString("lastUpdated");
				radarStatus.range = props.getInt("range");
				radarStatus.layerId = props.getString("layerId").trim();
				// only layers listed in attributes are kept,
				// others are filtered
				if (attributeSet.contains(radarStatus.layerId))
					statusMap.put(radarStatus.layerId, radarStatus);
			}

			// statuses are not changed, just broadcast ready
			if (StringUtils.equal(statusMap, radarStatuses)) {
				// Map equality uses RadarStatus.equals, which ignores lastUpdated, so a feed that
				// differs only in timestamps counts as unchanged and is neither stored nor saved.
				status = "radarStatusReady";
			} else {
				status = "radarStatusChanged";
				radarStatuses = statusMap;
				// cache staus data saved in shared preferences for broadcasting
				// it as default status at next app start
				saveStatuses();
			}
		} else {
			// An empty features array leaves the current map and the cache untouched and still
			// reports ready.
			status = "radarStatusReady";
		}
		broadcastStatus(status);
	}

	/**
	 * Reads the cache on a separate thread; entries that RadarStatus.parse rejects are skipped,
	 * and nothing is broadcast when no set was ever saved.
	 */
	private void restoreStatuses() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Set<String> set = prefs.getStringSet("radarStatusSet", null);
				if (set != null) {
					Map<String, RadarStatus> statusMap = new HashMap<String, RadarStatus>();
					for (String s : set) {
						RadarStatus status = RadarStatus.parse(s);
						if (status != null)
							statusMap.put(status.layerId, status);
					}
					radarStatuses = statusMap;
					DebugLog.log(
							TAG,
							"Radar status restored length="
									+ radarStatuses.size());
					broadcastStatus("radarStatusReady");
				}
			}
		}).start();
	}

	/**
	 * Each status is stored as its comma-separated serialize() form, the format parse reads back
	 * in restoreStatuses.
	 */
	private void saveStatuses() {
		Set<String> set = new HashSet<String>();
		for (RadarStatus s : radarStatuses.values()) {
			set.add(s.serialize());
		}
		prefs.edit().putStringSet("radarStatusSet", set).apply();
		DebugLog.log(TAG, "Radar status saved length=" + radarStatuses.size());
	}

	/**
	 * Returns true only when a non-empty JSON object was parsed without error; an empty download,
	 * an empty object, a JSON error or a network error is logged and returns false.
	 */
	private boolean fetchStatuses() {

		boolean success = false;

		/**
		 * grab the statuses for all layers.
		 */
		try {
			final String url = String.format(
					"https://radardata.example/201303/%s/%s/radarinfo/status",
					market, locale);
			String json = NetworkUtils.download(url, "UTF-8");
			if (TextUtils.isEmpty(json)) {
				DebugLog.error(TAG, url + ", no radar status data");
			} else {
				DebugLog.log(TAG, "json length=" + json.length());
				try {
					JSONObject jsonObject = new JSONObject(json);
					if (jsonObject.length() != 0) {
						parseStatuses(jsonObject);
						success = true;
					} else {
						DebugLog.error(TAG, url + ", no radar status data");
					}
				} catch (JSONException e) {
					DebugLog.error(TAG, url, e);
				}
			}
		} catch (NetworkException e) {
			DebugLog.error(
					TAG,
					"https://radardata.example/201303/%s/%s/radarinfo/status",
					e);
		}
		return success;
	}

	public void start() {
		restoreStatuses();
		DebugLog.log(TAG, " start " + pollTask + " #Attributes="
				+ attributes.size());
		// A second start() while polling is active only reloads the cache and schedules nothing
		// new.
		if (pollTask == null) {

			pollTask = new PollTask(this);
			// A zero initial delay makes the first fetch immediate; each later run begins 300000
			// ms (five minutes) after the previous one ends.
			pollFuture = executor.scheduleWithFixedDelay(pollTask, 0, 5 * 60 * 1000,
					TimeUnit.MILLISECONDS);
		}
	}

	public void stop() {
		DebugLog.log(TAG, " stop " + pollTask);
		if (pollTask != null) {
			// cancel(false) lets a fetch already running finish, and purge drops the cancelled
			// task from the executor queue.
			pollFuture.cancel(false);
			executor.purge();
			pollFuture = null;
			pollTask = null;
		}
	}

	public Map<String, RadarStatus> getRadarStatuses() {
		return radarStatuses;
	}
	
	public  Map<String, RadarAttribute> getAttributes() {
		return attributes;
	}
	
	public Set<String> getAttributeNames() {
		return attributes.keySet();
	}

	/**
	 * Used to fetch radar statuses
	 */
	static class PollTask implements Runnable {

		/**
		 * Static, so the logged interval is measured across all PollTask instances, not per
		 * manager.
		 */
		static long lastRunTime;
		final RadarStatusManager owner;

		/**
		 * Create a new instance of this class
		 * 
		 * @param owner
		 */
		PollTask(RadarStatusManager owner) {
			this.owner = owner;
		}

		@Override
		public void run() {
			if (DebugLog.enabled) {
				// compute the elapsed time between updates
				if (lastRunTime == 0) {
					lastRunTime = System.currentTimeMillis();
				}
				long elapsedTime = System.currentTimeMillis() - lastRunTime;
				lastRunTime = System.currentTimeMillis();
				DebugLog.log(
						"RadarStatusReceiver",
						String.format("Thread=%d, Interval=%d", Thread
								.currentThread().getId(), elapsedTime));
			}
			
			// A failed fetch is retried once after one second; the retry's result is ignored, and
			// the next attempt waits for the regular schedule.
			if (!owner.fetchStatuses()) {
				//get status in 1 second once failed
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					//ignore
				}
				owner.fetchStatuses();
			}
		}
	}

}
