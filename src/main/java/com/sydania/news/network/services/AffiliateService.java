/*
 * Retrofit interface for the affiliate backend. It covers closings organizations and status, the
 * user's closing and weather preferences, app config, and raw fetches of arbitrary URLs. Methods
 * with a path template resolve against the client's base URL. Methods taking @Url use the URL
 * passed in; Retrofit resolves a relative one against the base. Several calls name the affiliate
 * through the x-frankly-affiliate-host header. The conditional calls send a tag value in
 * If-None-Match, so the server can answer 304 Not Modified.
 */
package com.sydania.news.network.services;

import com.sydania.news.network.requests.OrganizationsRequest;
import com.sydania.news.network.requests.ZipcodesRequest;
import com.sydania.news.network.responses.ClosingsResponse;
import com.sydania.news.network.responses.OrganizationsResponse;
import com.sydania.news.model.config.ExtendedSettings;
import com.sydania.news.model.LiveStream;
import com.squareup.okhttp.ResponseBody;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.Url;

public interface AffiliateService {

    @GET("api/closings/organizations")
    Call<OrganizationsResponse> getOrganizations(
            @Header("x-frankly-affiliate-host") String affiliateHost
    );

    /**
     * The userId fills the path segment. The reply is parsed into a generic Object rather than a
     * typed model.
     */
    @POST("api/users/{userId}/preferences/closings")
    Call<Object> updateClosingPreferences(
            @Header("x-frankly-affiliate-host") String affiliateHost,
            @Path("userId") String userId,
            @Body OrganizationsRequest organizations
    );

    @POST("api/users/{userId}/preferences/weather")
    Call<Object> updateWeatherPreferences(
            @Header("x-frankly-affiliate-host") String affiliateHost,
            @Path("userId") String userId,
            @Body ZipcodesRequest body
    );

    /**
     * Returns the undecoded body, so the caller handles the bytes itself.
     */
    @GET
    Call<ResponseBody> fetchRaw(
            @Header("If-None-Match") String id,
            @Url String url
    );

    @GET
    Call<LiveStream> fetchContent(
            @Header("x-frankly-affiliate-host") String host,
            @Header("Content-Type") String type,
            @Url String url
    );

    /**
     * Only the status and headers matter here; Void means no body is parsed.
     */
    @GET
    Call<Void> fetchUrl(@Url String url);

    @GET
    Call<ExtendedSettings> fetchConfig(@Url String url);

    @GET("api/closings/status")
    Call<ClosingsResponse> getClosingStatus(
            @Header("x-frankly-affiliate-host") String affiliateHost
    );


    @GET("classes/AppConfig/{appId}")
    Call<ResponseBody> getAppConfig(
            @Header("If-None-Match") String id,
            @Header("X-Parse-Application-Id") String parseAppId,
            @Header("Content-Type") String type,
            @Path("appId") String appId,
            @Query("frameworkVersion") String frameworkVersion
    );

    /**
     * Same request as getAppConfig, plus a cachebuster query. Each new value gives a distinct URL,
     * so caches keyed by URL miss.
     */
    @GET("classes/AppConfig/{appId}")
    Call<ResponseBody> getAppConfigVersioned(
            @Header("If-None-Match") String id,
            @Header("X-Parse-Application-Id") String parseAppId,
            @Header("Content-Type") String type,
            @Path("appId") String appId,
            @Query("frameworkVersion") String frameworkVersion,
            @Query("cachebuster") String cacheBuster
    );

}
