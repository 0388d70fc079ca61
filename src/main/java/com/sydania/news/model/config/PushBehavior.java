/*
 * Describes push settings: the default provider's name, provider credentials, enabled push
 * services and the segmentation tags users can subscribe to. getDefaultProvider() picks between
 * the first two providers by comparing the first one's name to defaultProvider. isInboxShown() and
 * AppConfig.usesUrbanAirship() compare that name to "urbanAirship" ignoring case.
 */
package com.sydania.news.model.config;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.List;

public final class PushBehavior {

    @SerializedName("defaultProvider")
    public String defaultProvider;

    @SerializedName("providers")
    public List<PushProvider> providers;

    @SerializedName("pushServices")
    public List<String> pushServices;

    @SerializedName("pushSegmentationTags")
    public List<PushSegmentationTag> pushSegmentationTags;

    public static final class PushSegmentationTag {
        @SerializedName("tag")
        public String tag;
        @SerializedName("title")
        public String title;
        @SerializedName("status")
        public boolean status;

        /**
         * Not set by the constructors; every tag starts enabled and unpinned.
         */
        public boolean enabled = true;
        public boolean pinned = false;

        public PushSegmentationTag() {}

        public PushSegmentationTag(String tag, String title, boolean status) {
            this.tag = tag;
            this.title = title;
            this.status = status;
        }

        /**
         * Equality uses only the tag text: two tags "weather" with different titles are equal. A
         * tag whose tag is null equals nothing, not even itself.
         */
        @Override
        public boolean equals(Object object) {
            boolean equal = tag != null && object instanceof PushSegmentationTag;
            if (equal) {
                PushSegmentationTag other = (PushSegmentationTag) object;
                equal = other.tag != null;
                if (equal) {
                    equal = other.tag.equals(tag);
                }
            }

            return equal;
        }

        @Override
        public int hashCode() {
            // Tag must be non-null here.
            return tag.hashCode();
        }
    }

    public static final class PushProvider {
        @SerializedName("name")
        public String name;

        @SerializedName("appId")
        public String appId;

        @SerializedName("appKey")
        public String appKey;

        @SerializedName("appSecret")
        public String appSecret;

        @SerializedName("gcmSender")
        public String gcmSender;

        @SerializedName("showInbox")
        public boolean showInbox;


        /**
         * showInbox is left out of the map; unset fields map to null values, which HashMap allows.
         */
        public HashMap<String,String> toMap() {
            HashMap<String,String> map = new HashMap<String, String>(6);
            map.put("name", name);
            map.put("appId", appId);
            map.put("appKey", appKey);
            map.put("appSecret", appSecret);
            map.put("gcmSender", gcmSender);
            return map;
        }
    }

    /**
     * Returns the first provider when its name matches defaultProvider ignoring case, otherwise
     * the second entry without checking its name; providers needs a second entry whenever the
     * first does not match.
     */
    public PushProvider getDefaultProvider() {
        return providers.get(0).name.equalsIgnoreCase(defaultProvider) ? providers.get(0) : providers.get(1);
    }

    /**
     * defaultProvider must be non-null here; for any provider other than urbanAirship the inbox is
     * hidden.
     */
    public boolean isInboxShown() {
        return defaultProvider.equalsIgnoreCase("urbanAirship") ? getDefaultProvider().showInbox : false;
    }

    /**
     * Matches ignoring case and tolerates null entries through StringUtils; hasClosingsTag() uses
     * the same rule for "closings".
     */
    public boolean hasSevereWeatherTag() {
        if (pushServices != null) {
            for (String service : pushServices) {
                boolean hasSevereWeather = StringUtils.equalsIgnoreCase(service, "severeWeather");
                if (hasSevereWeather) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean hasClosingsTag() {
        if (pushServices != null) {
            for (String service : pushServices) {
                boolean hasClosings = StringUtils.equalsIgnoreCase(service, "closings");
                if (hasClosings) {
                    return true;
                }
            }
        }

        return false;
    }
}
