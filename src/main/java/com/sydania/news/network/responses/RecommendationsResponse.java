/*
 * Gson model of the recommendations reply: a list of recommended items plus a session string. Each
 * item has a url, a name, branding and a list of thumbnails. The thumbnails are read from the JSON
 * key "thumbnail", which holds an array.
 */
package com.sydania.news.network.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecommendationsResponse {
    @SerializedName("list")
    public List<Recommendation> list;

    @SerializedName("session")
    public String session;

    public static final class Recommendation {
        @SerializedName("thumbnail")
        public List<Thumbnail> thumbnails;

        @SerializedName("url")
        public String url;

        @SerializedName("branding")
        public String branding;

        @SerializedName("name")
        public String name;
    }

    public static final class Thumbnail {
        @SerializedName("url")
        public String url;
    }
}
