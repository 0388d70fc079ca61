/*
 * Contact emails, phone and links from the config's connect block; AppConfig.initialize() copies
 * each non-null field into a map keyed by the field name.
 */
package com.sydania.news.model.config;

import com.google.gson.annotations.SerializedName;

public class ContactInfo {
    @SerializedName("newsTipEmail")
    public String newsTipEmail;

    @SerializedName("sharePhotoEmail")
    public String sharePhotoEmail;

    @SerializedName("bugReportEmail")
    public String bugReportEmail;

    @SerializedName("callUsPhone")
    public String callUsPhone;

    @SerializedName("aboutUsUrl")
    public String aboutUsUrl;

    @SerializedName("privacyPolicyUrl")
    public String privacyPolicyUrl;

    @SerializedName("tosUrl")
    public String tosUrl;
}
