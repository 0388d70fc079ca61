/*
 * Gson-mapped settings holding extra navigation items, extra sections and a flag read from the
 * shouldResetFTUE key.
 */
package com.sydania.news.model.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExtendedSettings {
    @SerializedName("navigationBar")
    public List<NavigationItem> navigationBar;

    @SerializedName("extendedSections")
    public List<Section> extendedSections;

    @SerializedName("shouldResetFTUE")
    public boolean shouldResetFTUE;
}
