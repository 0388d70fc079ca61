/*
 * Holds the identifiers and keys of one external provider as plain strings, filled by Gson from
 * the JSON names in the annotations; it has no behaviour of its own.
 */
package com.sydania.news.model.config.conditions;

import com.google.gson.annotations.SerializedName;

public final class ProviderKeys {
  @SerializedName("name") public String name;
    @SerializedName("mapId") public String mapId;
    @SerializedName("memberId") public String memberId;
    @SerializedName("appKey") public String appKey;
    @SerializedName("appId") public String appId;
    @SerializedName("sdkAppId") public String sdkAppId;
    @SerializedName("sdkAppKey") public String sdkAppKey;
    @SerializedName("sdkKey") public String sdkKey;
    @SerializedName("serviceId") public String serviceId;
}
