package com.sydania.news.core.net.service;

import com.squareup.okhttp.ResponseBody;

import g.a.f_2;
import g.a.u;

/**
 * Fetches the raw response body of a full url.
 */

public interface RawService {

    //no path given here; the full url is passed with each call.
    @f_2
    g.c_2<ResponseBody> getRaw(@u String urlString);

}
