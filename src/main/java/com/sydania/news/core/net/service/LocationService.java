package com.sydania.news.core.net.service;

import com.sydania.news.core.net.location.LocationPointResponse;
import com.sydania.news.core.net.location.LocationSearchResponse;

import g.a.f_2;
import g.a.r;

public interface LocationService {

    /**
     * The fixed query parameters live in the path string. Searches are limited to US cities, with
     * en-US results.
     */
    @f_2(a = "search?format=json&locationType=city&language=en-US&countryCode=US")
    g.c_2<LocationSearchResponse> searchCities(@r(a = "query") String cityName, @r(a = "apiKey") String apiKey);

    @f_2(a = "point?format=json&language=en-US")
    g.c_2<LocationPointResponse> getPoint(@r(a = "postalKey") String coordinates, @r(a = "apiKey") String apiKey);

}
