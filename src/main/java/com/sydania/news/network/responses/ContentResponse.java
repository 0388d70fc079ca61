/*
 * Gson model of the sponsored content reply: a "content" array of items, each with brand,
 * headline, image and url strings.
 */
package com.sydania.news.network.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContentResponse {
    @SerializedName("content")
    public List<ContentItem> items;

    public class ContentItem {
        @SerializedName("brand")
        public String brand;

        @SerializedName("headline")
        public String headline;

        @SerializedName("image")
        public String image;

        @SerializedName("url")
        public String url;
    }
}
