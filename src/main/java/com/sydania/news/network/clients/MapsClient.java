package com.sydania.news.network.clients;

import g.i;
import g.t;

public class MapsClient {
    private static t instance;

    /**
     * Built on first call; synchronized so concurrent first calls share one instance.
     */
    public static synchronized t getClient() {
        if (instance == null) {
            instance = new t.a_2()
                    .a("http://maps.googleapis.com/maps/api/")
                    .a(i.a())
                    .a();
        }

        return instance;
    }
}
