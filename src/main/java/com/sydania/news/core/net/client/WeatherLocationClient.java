package com.sydania.news.core.net.client;

import g.i;
import g.t;

public class WeatherLocationClient {

    private static t client;

    static {
        client = null;
    }

    /**
     * Built on the first call and then reused. Every caller shares the same instance.
     */
    public static synchronized t getClient()  {

        String baseUrl = "http://api.weather.com/v3/location/";

        if (client == null) {

            t.a_2 retrofitBuilder = new t.a_2()
                    .a(baseUrl)
                    .a(i.a());

            client = retrofitBuilder.a();

        }

        return client;
    }

}
