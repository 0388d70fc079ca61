/*
 * Retrofit calls for weather alerts and conditions by latitude and longitude. getWatchesWarnings
 * returns an XML-mapped AlertsResponse, and getMegaFeed returns a JSON-mapped ConditionsResponse
 * sent with app id and key headers. Each must therefore come from the WeatherClients client whose
 * type selects the matching converter and base url.
 */
package com.sydania.news.core.net.service;

import com.sydania.news.core.weather.WdtWeatherLoader;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Query;

public interface WeatherService {

    @GET("feeds/frankly/watchesWarnings2Xml.php")
    retrofit.Call<WdtWeatherLoader.AlertsResponse> getWatchesWarnings(@Query("LAT") String callLat, @Query("LON") String callLon);

    @GET("feeds/api/mega.php")
    retrofit.Call<WdtWeatherLoader.ConditionsResponse> getMegaFeed(@Header("app_id") String authId, @Header("app_key") String connKey, @Query("LAT") String callLat,
                                                @Query("LON") String callLon, @Query("FORMAT") String callUnitTemplate, @Query("UNITS") String callUnitScale);

}
