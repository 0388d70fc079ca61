package com.sydania.news.network.clients;

import g.i;
import g.t;

public class TrendsClient {
    private static t instance;

    /**
     * Built on first call; synchronized so concurrent first calls share one instance.
     */
    public static synchronized t getClient() {
        if (instance == null) {
            instance = new t.a_2()
                    .a("http://trends.revcontent.com/api/")
                    .a(i.a())
                    .a();
        }

        return instance;
    }
}
