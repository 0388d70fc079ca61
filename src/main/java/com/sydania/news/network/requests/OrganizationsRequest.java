/*
 * Gson request body that serializes the given string list as {"organizations": [...]}. The list is
 * stored as passed.
 */
package com.sydania.news.network.requests;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class OrganizationsRequest {
    @SerializedName("organizations")
    public List<String> organizations;

    public OrganizationsRequest(List<String> values) {
        this.organizations = values;
    }
}
