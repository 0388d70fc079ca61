/*
 * Retrofit call for recommendations. The partner id fills the publisherId path segment, and every
 * other argument becomes a dotted query parameter. For example, count 4 is sent as
 * placement.rec-count=4 and visible true as placement.visible=true. The reply is parsed into a
 * RecommendationsResponse.
 */
package com.sydania.news.network.services;

import com.sydania.news.network.responses.RecommendationsResponse;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface RecommendationService {
    @GET("json/{publisherId}/recommendations.get")
    Call<RecommendationsResponse> getRecommendations(
            @Path("publisherId") String partnerId,
            @Query("app.type") String appType,
            @Query("app.apikey") String appKey,
            @Query("placement.rec-count") int count,
            @Query("placement.organic-type") String ogType,
            @Query("placement.visible") boolean visible,
            @Query("source.type") String sourceType,
            @Query("source.id") String sourceId,
            @Query("source.url") String sourceUrl,
            @Query("user.session") String userSession,
            @Query("device.id") String deviceId
    );
}
