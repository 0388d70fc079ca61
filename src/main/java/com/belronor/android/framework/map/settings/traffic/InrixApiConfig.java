/*
 * Holds the traffic API URL and a one-slot credentials table, with chained setters for each slot's
 * app ID and key and getters that read the selected slot.
 */
package com.belronor.android.framework.map.settings.traffic;

public class InrixApiConfig {
	/**
	 * Fixed length 1, so only index 0 is valid: any other index makes setAppId or setAppKey throw
	 * ArrayIndexOutOfBoundsException, and after setSelectedIndex the getters do.
	 */
	private final Credentials[] credentials = new Credentials[1];
	private int selectedIndex = 0;

	private String url;

	public InrixApiConfig() {
		initDefaults();
	}

	public InrixApiConfig(InrixApiConfig other) {
		if (other == null) {
			initDefaults();
		} else {
			url = other.url;
			// Copies the Credentials references, so the copy and the original share the same
			// objects and a later setAppId on either shows in both; selectedIndex starts at 0.
			System.arraycopy(other.credentials, 0, credentials, 0, credentials.length);
		}
	}

	private void initDefaults() {
		url = "http://na-api.mobile.inrix.com/MobileGateway/Mobile.ashx";

		credentials[0] = new Credentials();
		setAppId(0, "YOUR_APP_ID");
		setAppKey(0, "YOUR_APP_KEY");
	}

	public InrixApiConfig setAppId(int index, String appId) {
		credentials[index].appId = appId;
		return this;
	}

	public InrixApiConfig setUrl(String url) {
		this.url = url;
		return this;
	}

	public String getUrl() {
		return url;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	public InrixApiConfig setAppKey(int index, String appKey) {
		credentials[index].appKey = appKey;
		return this;
	}

	public String getAppId() {
		return credentials[selectedIndex].appId;
	}

	public String getAppKey() {
		return credentials[selectedIndex].appKey;
	}

	public class Credentials {
		public String appId;
		public String appKey;
	}
}
