/*
 * Gson-mapped keys and ids for the tracking and analytics services named in the config.
 */
package com.sydania.news.model.config;

import com.google.gson.annotations.SerializedName;

public class Tracking {
    @SerializedName("revealAPIKey")
    public String revealApiKey;

    @SerializedName("googleTrackingId")
    public String googleTrackingId;

	@SerializedName("kruxConfigId")
	public String kruxConfigId;

	@SerializedName("facebookAppId")
	public String facebookAppId;
}
