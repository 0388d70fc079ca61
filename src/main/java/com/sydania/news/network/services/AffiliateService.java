package com.sydania.news.network.services;

import com.sydania.news.network.requests.OrganizationsRequest;
import com.sydania.news.network.requests.ZipcodesRequest;
import com.sydania.news.network.responses.ClosingsResponse;
import com.sydania.news.network.responses.OrganizationsResponse;
import com.sydania.news.model.config.ExtendedSettings;
import com.sydania.news.model.LiveStream;
import com.squareup.okhttp.ResponseBody;

import g.c_2;
import g.a.a_2;
import g.a.f_2;
import g.a.i;
import g.a.m;
import g.a.q;
import g.a.r;
import g.a.u;

/**
 * Paths are relative. "{userId}" and "{appId}" are filled from the arguments of the same name.
 */
public interface AffiliateService {

    @f_2(a = "api/closings/organizations")
    c_2<OrganizationsResponse> getOrganizations(
            @i(a = "x-frankly-affiliate-host") String affiliateHost
    );

    @m(a = "api/users/{userId}/preferences/closings")
    c_2<Object> updateClosingPreferences(
            @i(a = "x-frankly-affiliate-host") String affiliateHost,
            @q(a = "userId") String userId,
            @a_2 OrganizationsRequest organizations
    );

    @m(a = "api/users/{userId}/preferences/weather")
    c_2<Object> updateWeatherPreferences(
            @i(a = "x-frankly-affiliate-host") String affiliateHost,
            @q(a = "userId") String userId,
            @a_2 ZipcodesRequest body
    );

    /**
     * No fixed path; the url argument is the whole target. id goes out as If-None-Match, so an
     * unchanged resource can be answered without a body.
     */
    @f_2
    c_2<ResponseBody> fetchRaw(
            @i(a = "If-None-Match") String id,
            @u String url
    );

    @f_2
    c_2<LiveStream> fetchContent(
            @i(a = "x-frankly-affiliate-host") String host,
            @i(a = "Content-Type") String type,
            @u String url
    );

    /**
     * Typed Void: only whether the call succeeds matters, not any body.
     */
    @f_2
    c_2<Void> fetchUrl(@u String url);

    /**
     * The full config url comes from the caller, so any host can be used, not only the client's
     * base.
     */
    @f_2
    c_2<ExtendedSettings> fetchConfig(@u String url);

    @f_2(a = "api/closings/status")
    c_2<ClosingsResponse> getClosingStatus(
            @i(a = "x-frankly-affiliate-host") String affiliateHost
    );


    /**
     * Same path as getAppConfigVersioned; this one sends no cachebuster value.
     */
    @f_2(a = "classes/AppConfig/{appId}")
    c_2<ResponseBody> getAppConfig(
            @i(a = "If-None-Match") String id,
            @i(a = "X-Parse-Application-Id") String parseAppId,
            @i(a = "Content-Type") String type,
            @q(a = "appId") String appId,
            @r(a = "frameworkVersion") String frameworkVersion
    );

    /**
     * Identical to getAppConfig plus cachebuster. A value that changes per call makes each URL
     * distinct, so caches along the way cannot hand back an older copy.
     */
    @f_2(a = "classes/AppConfig/{appId}")
    c_2<ResponseBody> getAppConfigVersioned(
            @i(a = "If-None-Match") String id,
            @i(a = "X-Parse-Application-Id") String parseAppId,
            @i(a = "Content-Type") String type,
            @q(a = "appId") String appId,
            @r(a = "frameworkVersion") String frameworkVersion,
            @r(a = "cachebuster") String cacheBuster
    );

}
