/*
 * Gson model of the closings status reply, a "closings" array. Each entry holds a status, comments
 * and an organization, which is parsed with the OrganizationsResponse.Organization shape.
 */
package com.sydania.news.network.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClosingsResponse {
    @SerializedName("closings")
    public List<Closing> closings;

    public static class Closing {
        @SerializedName("status")
        public String status;

        @SerializedName("comments")
        public String comments;

        @SerializedName("organization")
        public OrganizationsResponse.Organization organization;
    }
}
