package com.sydania.news.core.net.client;

import g.i;
import g.t;

import java.util.HashMap;

/**
 * Builds and caches one client per base url type.
 */
public class ApiClientProvider {
    /**
     * Only touched inside the synchronized getClient, so the class lock guards both maps.
     */
    private static HashMap<String, t> clients;
    private static HashMap<String, String> baseUrls;

    static {
        clients = new HashMap<String, t>();

        baseUrls = new HashMap<String, String>();
        baseUrls.put("dynamic", "https://www.example.com/");
        baseUrls.put("frankly_platform", "https://platform.publisher.example/");
    }

    /**
     * Cached by type alone: the first call's useGson fixes that type's client, and later flags are
     * ignored. An unknown type gets a null base url.
     */
    public static synchronized t getClient(String type, boolean useGson)  {
        t client = clients.get(type);
        if (client == null) {
            String baseUrl = baseUrls.get(type);
            t.a_2 retrofitBuilder = new t.a_2().a(baseUrl);
            if (useGson) {
                retrofitBuilder.a(i.a());
            }
            client = retrofitBuilder.a();
            clients.put(type, client);
        }

        return client;
    }
}
