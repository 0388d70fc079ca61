/*
 * Retrofit call to v2/ for sponsored content, with every argument sent as a query parameter. The
 * url argument is sent as referer, and offset and count as sponsored_offset and sponsored_count.
 */
package com.sydania.news.network.services;

import com.sydania.news.network.responses.ContentResponse;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;

public interface SponsoredContentService {
    @GET("v2/")
    Call<ContentResponse> getSponsoredContent(
            @Query("api_key") String apiKey,
            @Query("pub_id") String pubId,
            @Query("widget_id") String widgetId,
            @Query("domain") String domain,
            @Query("sponsored_offset") int offset,
            @Query("sponsored_count") int count,
            @Query("referer") String url
    );
}
