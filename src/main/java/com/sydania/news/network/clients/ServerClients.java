/*
 * Maps a server name to a Retrofit client with Gson conversion. Each client is built on its first
 * request and kept in a static map for reuse.
 */
package com.sydania.news.network.clients;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

import java.util.HashMap;

/**
 * Builds one client per server name and caches it.
 */
public class ServerClients {
    private static HashMap<String, Retrofit> clients = new HashMap<>();

    /**
     * The cache key is the name, not the resolved URL. So "dynamic" and any unknown name share a
     * base URL, yet each gets its own client.
     */
    public static synchronized Retrofit getClient(String url) {
        Retrofit client = clients.get(url);
        if (client == null) {
            client = new Retrofit.Builder()
                    .baseUrl(getBaseUrl(url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            clients.put(url, client);
        }

        return client;
    }

    /**
     * Unknown names fall back to the default base URL. A null name throws NullPointerException at
     * the switch, so nothing is cached for it.
     */
    private static String getBaseUrl(String url) {
        String baseUrl;

        switch (url) {
            case "ams_dsys":
                baseUrl = "https://parse-dsys1.news.example/";
                break;
            case "amd_dua":
                baseUrl = "https://parse-dua1.news.example/";
                break;
            case "ams_prod":
                baseUrl = "https://parse.news.example/";
                break;
            case "dynamic":
                baseUrl = "https://www.example.com/";
                break;
            case "frankly_platform":
                baseUrl = "https://platform.news.example/";
                break;
            default:
                baseUrl = "https://www.example.com/";
                break;
        }

        return baseUrl;
    }
}
