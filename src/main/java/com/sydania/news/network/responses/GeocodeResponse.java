/*
 * Gson model that keeps only the address components of each geocode result. Each component holds
 * its long name and its list of type tags.
 */
package com.sydania.news.network.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GeocodeResponse {
    @SerializedName("results")
    public List<GeocodeResult> results;

    public static class GeocodeResult {
        @SerializedName("address_components")
        public List<AddressComponent> addressComponents;
    }

    public static class AddressComponent {
        @SerializedName("long_name")
        public String longName;

        @SerializedName("types")
        public List<String> types;
    }
}
