/*
 * Holds recommendation providers and the name of the default one; AppConfig.hasRecommendations()
 * needs both a matching default provider and enabled set to true.
 */
package com.sydania.news.model.config;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

public class Recommendation {
    @SerializedName("defaultProvider")
    private String defaultProvider;

    @SerializedName("providers")
    private List<RecommendationProvider> providers;

    /**
     * Without a SerializedName, Gson maps it from a key with the field name; setEnabled() lets
     * code switch it after parsing.
     */
    private boolean enabled;

    /**
     * Returns the first non-null provider whose name equals defaultProvider ignoring case, or
     * null; if both names are null they count as equal.
     */
    public RecommendationProvider getDefaultProvider() {
        if (providers != null) {
            for (RecommendationProvider provider : providers) {
                if (provider != null) {
                    final boolean isDefault = StringUtils.equalsIgnoreCase(provider.name, defaultProvider);
                    if (isDefault) {
                        return provider;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first provider whose name matches ignoring case, or null when providers is null
     * or nothing matches.
     */
    public RecommendationProvider getProvider(String name) {
        if (providers != null) {
            for (RecommendationProvider provider : providers) {
                if (provider.name.equalsIgnoreCase(name)) {
                    return provider;
                }
            }
        }

        return null;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static final class RecommendationProvider {
        @SerializedName("name")
        public String name;

        @SerializedName("partnerId")
        public String partnerId;

        @SerializedName("widgetId")
        public String widgetId;

        @SerializedName("apiKey")
        public String apiKey;

        @SerializedName("publisherId")
        public String publisherId;

        @SerializedName("domain")
        public String domain;
    }
}
