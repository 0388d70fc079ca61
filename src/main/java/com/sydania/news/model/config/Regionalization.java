/*
 * Raw comma-separated region data that AppConfig.initialize() splits by position into Region
 * objects.
 */
package com.sydania.news.model.config;

import com.google.gson.annotations.SerializedName;

class Regionalization {
    @SerializedName("regions")
    String regions;

    @SerializedName("amsAppIDs")
    String amsAppIds;

    @SerializedName("imageURLs")
    String imageUrls;
}
