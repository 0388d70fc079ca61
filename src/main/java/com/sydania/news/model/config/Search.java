/*
 * Search settings from the config; when keys are absent, ads are shown, 50 results are requested
 * and the affiliate id list is empty.
 */
package com.sydania.news.model.config;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class Search {
    @SerializedName("adTargets")
    private List<Advertising.AdTarget> adTargets;

    @SerializedName("showAds")
    public boolean showAds = true;

    @SerializedName("resultCount")
    public int resultCount = 50;

    @SerializedName("baseUrl")
    public String baseUrl;

    @SerializedName("affiliateIds")
    public List<String> affiliateIds = new ArrayList<String>();


    /**
     * Only the first ad target is used; null when the list is missing or empty.
     */
    public Advertising.AdTarget getAdTarget() {
        if (adTargets != null && adTargets.size() > 0) {
            return adTargets.get(0);
        } else {
            return null;
        }
    }
}
