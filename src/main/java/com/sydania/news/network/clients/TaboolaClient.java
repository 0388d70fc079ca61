/*
 * Lazily builds one shared Retrofit client with Gson conversion for the Taboola API base URL. The
 * method is synchronized, so concurrent first calls build only one instance.
 */
package com.sydania.news.network.clients;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class TaboolaClient {
    private static Retrofit instance;

    public static synchronized Retrofit getClient() {
        if (instance == null) {
            instance = new Retrofit.Builder()
                    .baseUrl("http://api.taboola.com/1.2/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }

        return instance;
    }
}
