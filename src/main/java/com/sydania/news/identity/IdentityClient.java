/*
 * Sends an IdentifyRequest through one lazily created Retrofit proxy built with a Gson converter,
 * and returns the decoded reply. identify runs the call synchronously, so it blocks the calling
 * thread until the server answers or the connection fails.
 */
package com.sydania.news.identity;

import com.sydania.news.identity.model.IdentifyRequest;
import com.squareup.okhttp.Response;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

import java.io.IOException;

public class IdentityClient {
    private static IdentityClient instance;

    private final IdentityApi api;

    /**
     * Synchronized so that two threads calling it on first use cannot each build a client.
     */
    public static synchronized IdentityClient getInstance() {
        if (instance == null) {
            instance = new IdentityClient();
        }
        return instance;
    }

    public IdentityClient() {
        Retrofit.Builder retrofit = new Retrofit.Builder();
        retrofit.baseUrl("https://id.newsapp.example");
        retrofit.addConverterFactory(GsonConverterFactory.create());
        api = retrofit.build().create(IdentityApi.class);
    }

    public IdentifyRequest identify(IdentifyRequest identifyRequest) throws IOException {
        retrofit.Response<IdentifyRequest> response = api.identify(identifyRequest).execute();
        // Only status 200 counts as success. Any other code, other 2xx codes included, becomes an
        // IOException that carries the raw response's string form.
        if (response.code() == 200) {
            return response.body();
        } else {
            Response rawResponse = response.raw();
            throw new IOException("Unexpected server response: " + rawResponse);
        }
    }
}
