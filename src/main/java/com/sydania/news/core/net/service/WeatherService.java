package com.sydania.news.core.net.service;

import com.sydania.news.core.weather.WdtWeatherLoader;

import g.a.f_2;
import g.a.i;
import g.a.r;

public interface WeatherService {

    /**
     * Paths have no leading slash, so they resolve below the client's base url path. A leading
     * slash would replace that path.
     */
    @f_2(a = "feeds/frankly/watchesWarnings2Xml.php")
    g.c_2<WdtWeatherLoader.AlertsResponse> getWatchesWarnings(@r(a = "LAT") String callLat, @r(a = "LON") String callLon);

    @f_2(a = "feeds/api/mega.php")
    g.c_2<WdtWeatherLoader.ConditionsResponse> getMegaFeed(@i(a = "app_id") String authId, @i(a = "app_key") String connKey, @r(a = "LAT") String callLat,
                                                @r(a = "LON") String callLon, @r(a = "FORMAT") String callUnitTemplate, @r(a = "UNITS") String callUnitScale);

}
