package com.sydania.news.core.net.service;

import com.squareup.okhttp.ResponseBody;

import retrofit.http.GET;
import retrofit.http.Url;

/**
 * Fetches the raw response body of a full url.
 */

public interface RawService {

    //no path given here; the full url is passed with each call.
    @GET
    retrofit.Call<ResponseBody> getRaw(@Url String urlString);

}
