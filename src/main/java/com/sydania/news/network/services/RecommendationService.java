package com.sydania.news.network.services;

import com.sydania.news.network.responses.RecommendationsResponse;

import g.c_2;
import g.a.f_2;
import g.a.q;
import g.a.r;

public interface RecommendationService {
    /**
     * partnerId fills {publisherId} in the path. Every other argument is sent under its dotted
     * name, e.g. count as "placement.rec-count".
     */
    @f_2(a = "json/{publisherId}/recommendations.get")
    c_2<RecommendationsResponse> getRecommendations(
            @q(a = "publisherId") String partnerId,
            @r(a = "app.type") String appType,
            @r(a = "app.apikey") String appKey,
            @r(a = "placement.rec-count") int count,
            @r(a = "placement.organic-type") String ogType,
            @r(a = "placement.visible") boolean visible,
            @r(a = "source.type") String sourceType,
            @r(a = "source.id") String sourceId,
            @r(a = "source.url") String sourceUrl,
            @r(a = "user.session") String userSession,
            @r(a = "device.id") String deviceId
    );
}
