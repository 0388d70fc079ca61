/*
 * Gson model of a location point reply: the location key maps to one LocationPoint with city,
 * admin district, country and coordinates.
 */
package com.sydania.news.core.net.location;

import com.google.gson.annotations.SerializedName;

public class LocationPointResponse {

    public static class LocationPoint {

        @SerializedName("city")
        public String city;

        @SerializedName("adminDistrict")
        public String adminDistrict;

        @SerializedName("country")
        public String country;

        /**
         * Boxed Float, so a missing coordinate stays null rather than zero.
         */
        @SerializedName("latitude")
        public Float latitude;

        @SerializedName("longitude")
        public Float longitude;

        /**
         * Lets code build a point directly. The arguments take latitude and longitude first,
         * unlike the field order.
         */
        public LocationPoint(Float latitude, Float longitude, String city, String adminDistrict, String country) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.city = city;
            this.adminDistrict = adminDistrict;
            this.country = country;
        }

    }

    @SerializedName("location")
    public LocationPoint location;

}
