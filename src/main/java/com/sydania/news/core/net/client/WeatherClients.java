/*
 * Lazily builds and caches one Retrofit client per weather type, with synchronized access. The
 * type chooses both the base url and the converter: conditions gets Gson, and any other type gets
 * the Simple XML converter, to match the JSON conditions call and the XML alerts call of
 * WeatherService.
 */
package com.sydania.news.core.net.client;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.SimpleXmlConverterFactory;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class WeatherClients {

    private static HashMap<String, Retrofit> clients;

    static {
        clients = new HashMap<String, Retrofit>();
    }

    public static synchronized Retrofit getClient(String type)  {

        Retrofit client = clients.get(type);

        if (client == null) {

            String baseUrl = getBaseUrl(type);

            Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(StringUtils.equals(type, "conditions") ? GsonConverterFactory.create() : SimpleXmlConverterFactory.create());

            client = retrofitBuilder.build();

            clients.put(type, client);
        }

        return client;
    }

    /**
     * An unknown type gets an empty base url, and a null type throws from the switch on strings.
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
