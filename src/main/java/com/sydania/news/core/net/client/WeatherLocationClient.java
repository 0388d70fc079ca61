/*
 * Builds one Gson-converting Retrofit client on first use and returns that same client afterwards.
 * Its base url ends in a slash, so the relative search and point paths of LocationService resolve
 * beneath it.
 */
package com.sydania.news.core.net.client;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class WeatherLocationClient {

    private static Retrofit client;

    static {
        client = null;
    }

    public static synchronized Retrofit getClient()  {

        String baseUrl = "https://api.weather.com/v3/location/";

        if (client == null) {

            Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create());

            client = retrofitBuilder.build();

        }

        return client;
    }

}
