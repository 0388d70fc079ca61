/*
 * Gson model of the organizations list. Each entry's JSON "id" is read into organizationId,
 * alongside name, category and county. ClosingsResponse reuses Organization.
 */
package com.sydania.news.network.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrganizationsResponse {
    @SerializedName("organizations")
    public List<Organization> organizations;

    public static class Organization {
        @SerializedName("id")
        public String organizationId;

        @SerializedName("name")
        public String name;

        @SerializedName("category")
        public String category;

        @SerializedName("county")
        public String county;
    }
}
