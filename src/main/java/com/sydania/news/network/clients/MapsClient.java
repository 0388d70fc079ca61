/*
 * Lazily builds one shared Retrofit client with Gson conversion for the Maps API base URL. The
 * method is synchronized, so concurrent first calls create only one instance.
 */
package com.sydania.news.network.clients;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class MapsClient {
    private static Retrofit instance;

    public static synchronized Retrofit getClient() {
        if (instance == null) {
            instance = new Retrofit.Builder()
                    .baseUrl("https://maps.googleapis.com/maps/api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }

        return instance;
    }
}
