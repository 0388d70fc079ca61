package com.sydania.news.core.net.client;

import g.i;
import g.t;
import g.u;

import java.util.HashMap;

import org.apache.a.c.e_2;

public class WeatherClients {

    private static HashMap<String, t> clients;

    static {
        clients = new HashMap<String, t>();
    }

    /**
     * One client per type, built on first use and then shared. Access goes through the class lock.
     */
    public static synchronized t getClient(String type)  {

        t client = clients.get(type);

        if (client == null) {

            String baseUrl = getBaseUrl(type);

            t.a_2 retrofitBuilder = new t.a_2()
                    .a(baseUrl)
                    .a(e_2.a(type, "conditions") ? i.a() : u.a());

            client = retrofitBuilder.a();

            clients.put(type, client);
        }

        return client;
    }

    /**
     * switch on a null String throws NullPointerException. An unknown type yields an empty base
     * url, and that client is cached like any other.
     */
    private static String getBaseUrl(String type) {

        String baseUrl = "";

        switch(type) {
            case ("conditions"):
                baseUrl = "https://skywisefeeds.wdtinc.com/";
                break;
            case ("alerts"):
                baseUrl = "http://weather.wdtinc.com/";
                break;
            default:
                break;
        }

        return baseUrl;
    }

}
