/*
 * Retrofit declarations for city search and point lookup. Paths are relative to the location
 * client's base url, the fixed query options are written into the path, and the query and api key
 * are appended as parameters.
 */
package com.sydania.news.core.net.service;

import com.sydania.news.core.net.location.LocationPointResponse;
import com.sydania.news.core.net.location.LocationSearchResponse;

import retrofit.http.GET;
import retrofit.http.Query;

public interface LocationService {

    @GET("search?format=json&locationType=city&language=en-US&countryCode=US")
    retrofit.Call<LocationSearchResponse> searchCities(@Query("query") String cityName, @Query("apiKey") String apiKey);

    @GET("point?format=json&language=en-US")
    retrofit.Call<LocationPointResponse> getPoint(@Query("postalKey") String coordinates, @Query("apiKey") String apiKey);

}
