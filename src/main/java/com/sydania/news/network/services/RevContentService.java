package com.sydania.news.network.services;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * RevContent's recommendations for a page, relative to TrendsClient's base URL.
 */
public interface RevContentService {

    @GET("v1/")
    Call<List<Item>> getRecommendations(
            @Query("api_key") String apiKey,
            @Query("pub_id") String publisherId,
            @Query("widget_id") String widgetId,
            @Query("domain") String domain,
            @Query("url") String pageUrl
    );

    final class Item {
        @SerializedName("headline") public String headline;
        @SerializedName("url") public String url;
        @SerializedName("brand") public String brand;
    }
}
