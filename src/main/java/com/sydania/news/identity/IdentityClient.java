package com.sydania.news.identity;

import com.sydania.news.identity.model.IdentifyRequest;
import com.squareup.okhttp.Response;

import g.i;
import g.s;
import g.t;

import java.io.IOException;

public class IdentityClient {
    private static IdentityClient instance;

    private final IdentityApi api;

    /**
     * Created on first call; synchronization keeps concurrent first calls from building two
     * clients.
     */
    public static synchronized IdentityClient getInstance() {
        if (instance == null) {
            instance = new IdentityClient();
        }
        return instance;
    }

    public IdentityClient() {
        t.a_2 retrofit = new t.a_2();
        retrofit.a("https://id.newsapp.example");
        retrofit.a(i.a());
        api = retrofit.a().a(IdentityApi.class);
    }

    public IdentifyRequest identify(IdentifyRequest identifyRequest) throws IOException {
        s<IdentifyRequest> response = api.identify(identifyRequest).a();
        // Anything but 200 becomes an IOException, which UserManager.getUser passes on without
        // storing a user.
        if (response.b() == 200) {
            return response.e();
        } else {
            Response rawResponse = response.a();
            throw new IOException("Unexpected server response: " + rawResponse);
        }
    }
}
