/*
 * Gson request body that serializes the given zipcode strings as {"zipcodes": [...]}.
 */
package com.sydania.news.network.requests;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ZipcodesRequest {
    @SerializedName("zipcodes")
    public List<String> zipcodes;

    public ZipcodesRequest(List<String> zipcodes) {
        this.zipcodes = zipcodes;
    }
}
