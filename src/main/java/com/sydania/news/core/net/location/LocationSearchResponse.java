/*
 * Gson model of a city search reply whose location object holds each attribute as its own list,
 * with city, admin district, country, latitude and longitude kept separate rather than grouped
 * into point objects.
 */
package com.sydania.news.core.net.location;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LocationSearchResponse {

    public static class LocationLists {

        @SerializedName("city")
        public List<String> cities;

        @SerializedName("adminDistrict")
        public List<String> adminDistricts;

        @SerializedName("country")
        public List<String> countries;

        @SerializedName("latitude")
        public List<Float> latitudes;

        @SerializedName("longitude")
        public List<Float> longitudes;

    }

    @SerializedName("location")
    public LocationLists location;

}
