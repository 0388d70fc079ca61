/*
 * One selectable region with its name, app id and optional logo URL, parsed directly or built by
 * AppConfig.initialize() from Regionalization.
 */
package com.sydania.news.model.config;

import com.google.gson.annotations.SerializedName;

public final class Region {
    @SerializedName("name")
    public String name;

    @SerializedName("amsAppId")
    public String amsAppId;

    @SerializedName("logoUrl")
    public String logoUrl;
}
