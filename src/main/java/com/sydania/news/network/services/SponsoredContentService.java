package com.sydania.news.network.services;

import com.sydania.news.network.responses.ContentResponse;

import g.c_2;
import g.a.f_2;
import g.a.r;

public interface SponsoredContentService {
    /**
     * offset and count go out as plain ints, and the page URL is sent under the name "referer",
     * not "url".
     */
    @f_2(a = "v2/")
    c_2<ContentResponse> getSponsoredContent(
            @r(a = "api_key") String apiKey,
            @r(a = "pub_id") String pubId,
            @r(a = "widget_id") String widgetId,
            @r(a = "domain") String domain,
            @r(a = "sponsored_offset") int offset,
            @r(a = "sponsored_count") int count,
            @r(a = "referer") String url
    );
}
