package com.sydania.news.network.services;

import com.sydania.news.network.responses.GeocodeResponse;

import g.c_2;
import g.a.f_2;
import g.a.r;

public interface GeocodeService {
    /**
     * Both values are strings; the caller formats latLng itself, e.g. "40.7,-74.0".
     */
    @f_2(a = "geocode/json")
    c_2<GeocodeResponse> geocode(
            @r(a = "latlng") String latLng,
            @r(a = "sensor") String sensor
    );
}
