/*
 * Gson model that serves as both the identify request and the reply. The request sets only
 * network.anonymous_device, and the reply's top-level id is read through getId. By default Gson
 * leaves the unset null id out of the request.
 */
package com.sydania.news.identity.model;

import com.google.gson.annotations.SerializedName;

public final class IdentifyRequest {
    @SerializedName("id")
    private String id;

    @SerializedName("network")
    private Network network;

    public String getId() {
        return id;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    public static final class Network {
        @SerializedName("anonymous_device")
        private String anonymousDevice;

        public void setAnonymousDevice(String anonymousDevice) {
            this.anonymousDevice = anonymousDevice;
        }
    }
}
