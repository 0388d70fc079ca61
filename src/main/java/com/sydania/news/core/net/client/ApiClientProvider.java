/*
 * Lazily builds one Retrofit client per type key from a fixed table of base urls and caches it for
 * the life of the process. getClient is synchronized, so concurrent callers share a single
 * instance per key.
 */
package com.sydania.news.core.net.client;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

import java.util.HashMap;

/**
 * Builds and caches one client per base url type.
 */
public class ApiClientProvider {
    private static HashMap<String, Retrofit> clients;
    private static HashMap<String, String> baseUrls;

    static {
        clients = new HashMap<String, Retrofit>();

        baseUrls = new HashMap<String, String>();
        baseUrls.put("dynamic", "https://www.example.com/");
        baseUrls.put("frankly_platform", "https://platform.publisher.example/");
    }

    public static synchronized Retrofit getClient(String type, boolean useGson)  {
        // The cache key is the type alone: useGson matters only on the first call for a type, and
        // later calls get the cached client whatever flag they pass.
        Retrofit client = clients.get(type);
        if (client == null) {
            String baseUrl = baseUrls.get(type);
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder().baseUrl(baseUrl);
            if (useGson) {
                retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
            }
            client = retrofitBuilder.build();
            clients.put(type, client);
        }

        return client;
    }
}
