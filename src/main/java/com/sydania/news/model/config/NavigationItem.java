/*
 * One navigation bar entry with a name and an optional live stream service URL.
 */
package com.sydania.news.model.config;

import com.google.gson.annotations.SerializedName;

public class NavigationItem {
    public static String liveIconType = "liveIcon";

    @SerializedName("name")
    public String name;

    @SerializedName("liveStreamServiceUrl")
    public String liveStreamServiceUrl;
}
