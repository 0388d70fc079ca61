/*
 * Retrofit call to geocode/json that sends the latlng and sensor strings as query parameters and
 * parses a GeocodeResponse.
 */
package com.sydania.news.network.services;

import com.sydania.news.network.responses.GeocodeResponse;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GeocodeService {
    @GET("geocode/json")
    Call<GeocodeResponse> geocode(
            @Query("latlng") String latLng,
            @Query("sensor") String sensor
    );
}
