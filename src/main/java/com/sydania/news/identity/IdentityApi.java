/*
 * Declares the identity service's only Retrofit endpoint: an HTTP PUT to /identify whose JSON body
 * and JSON reply both map to IdentifyRequest.
 */
package com.sydania.news.identity;

import com.sydania.news.identity.model.IdentifyRequest;

import retrofit.http.PUT;

public interface IdentityApi {
    @PUT("/identify")
    retrofit.Call<IdentifyRequest> identify(@retrofit.http.Body IdentifyRequest identifyRequest);
}
