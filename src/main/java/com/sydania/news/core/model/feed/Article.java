/*
 * Models a news article that Gson fills from feed JSON whose keys follow XML naming: "wn:"
 * elements, "@" attributes and "#cdata-section" text. Bylines, datelines and images may arrive as
 * one child or as an array, so they are kept as raw JsonElement wrappers. Each getter decodes them
 * on every call with a fresh Gson, so it returns new objects each time. The visibility getters
 * read the flags that FeedItem.getDateInfo parses from the options element, and they default to
 * true when any level is missing.
 */
package com.sydania.news.core.model.feed;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Represents a single news article.
 */
public class Article extends FeedItem {

    /**
     * Wrapper whose "wn:byline" child is one byline object or an array of them.
     */
    @SerializedName("wn:bylines")
    private JsonElement bylines;

    /**
     * Wrapper holding "wn:dateline" as one string or an array of strings; getDateline exposes only
     * the first.
     */
    @SerializedName("wn:datelines")
    private JsonElement  datelines;

    @SerializedName("wn:bodyimages")
    private JsonElement bodyImages;

    @SerializedName("wn:images")
    private JsonElement images;

    /**
     * Filled either by Gson from the "enclosure" element or by FeedItem.fromMessage from the first
     * non-thumbnail media.
     */
    @SerializedName("enclosure")
    private Enclosure enclosure;

    public Enclosure getEnclosure() {
        return enclosure;
    }

    public void setEnclosure(Enclosure enclosure) {
        this.enclosure = enclosure;
    }

    /**
     * Returns true when options, its "wn:date" part or "wn:updated" is absent. A flags object that
     * is present but lacks the key gives false, because Gson leaves the boolean at its default.
     */
    @Override
    public boolean isUpdatedVisible() {
        if (getDateInfo() != null && getDateInfo().dates != null && getDateInfo().dates.updated != null) {
            return getDateInfo().dates.updated.showOnAbstract;
        } else {
            return true;
        }
    }

    /**
     * Same fallback as isUpdatedVisible, applied to the published date's showOnAbstract flag.
     */
    @Override
    public boolean isPublishedVisible() {
        if (getDateInfo() != null && getDateInfo().dates != null && getDateInfo().dates.published != null) {
            return getDateInfo().dates.published.showOnAbstract;
        } else {
            return true;
        }
    }

    /**
     * Story-page counterpart of isUpdatedVisible, reading showOnStory with the same default of
     * true.
     */
    public boolean isUpdatedShownOnStory() {
        if (getDateInfo() != null && getDateInfo().dates != null && getDateInfo().dates.updated != null) {
            return getDateInfo().dates.updated.showOnStory;
        } else {
            return true;
        }
    }

    public boolean isPublishedShownOnStory() {
        if (getDateInfo() != null && getDateInfo().dates != null && getDateInfo().dates.published != null) {
            return getDateInfo().dates.published.showOnStory;
        } else {
            return true;
        }
    }

    /**
     * Returns null when there is no wrapper, so callers must handle that apart from a list. One
     * object becomes a singleton list and an array becomes a fixed-size list; neither accepts
     * additions.
     */
    public List<BodyImage> getBodyImages() {
        if (bodyImages == null) {
            return null;
        }
        Gson gson = new Gson();
        JsonElement imagesElement = bodyImages.getAsJsonObject().get("wn:bodyimage");
        if (imagesElement.isJsonArray()) {
            return Arrays.asList(gson.fromJson(imagesElement, BodyImage[].class));
        } else {
            return Collections.singletonList(gson.fromJson(imagesElement, BodyImage.class));
        }
    }

    /**
     * Decoded the same way as getBodyImages; each call builds new Image objects, so edits to them
     * are not kept.
     */
    public List<Image> getImages() {
        if (images == null) {
            return null;
        }
        Gson gson = new Gson();
        JsonElement imagesElement = images.getAsJsonObject().get("wn:image");
        if (imagesElement.isJsonArray()) {
            return Arrays.asList(gson.fromJson(imagesElement, Image[].class));
        } else {
            return Collections.singletonList(gson.fromJson(imagesElement, Image.class));
        }
    }

    /**
     * Gives null with no wrapper, a singleton for one byline, or one entry per array element.
     */
    public List<Byline> getBylines() {
        if (bylines == null) {
            return null;
        }
        Gson gson = new Gson();
        JsonElement bylinesElement = bylines.getAsJsonObject().get("wn:byline");
        if (bylinesElement.isJsonArray()) {
            return Arrays.asList(gson.fromJson(bylinesElement, Byline[].class));
        } else {
            return Collections.singletonList(gson.fromJson(bylinesElement, Byline.class));
        }
    }

    /**
     * Gets the first dateline.
     *
     * @return the dateline
     */
    public String getDateline() {
        if (datelines == null) {
            return null;
        }
        Gson gson = new Gson();
        JsonElement datelinesElement = datelines.getAsJsonObject().get("wn:dateline");
        // An array yields its first string, so ["LONDON", "PARIS"] gives "LONDON", and an empty
        // array gives null. Any other value is read as a single string.
        if (datelinesElement.isJsonArray()) {
            List<String> datelines = Arrays.asList(gson.fromJson(datelinesElement, String[].class));
            return (datelines != null && datelines.size() > 0) ? datelines.get(0) : null;
        } else {
            return gson.fromJson(datelinesElement, String.class);
        }
    }

    @Override
    public ItemType getItemType() {
        return ItemType.ARTICLE;
    }

    /**
     * One author credit, with title, first and last name and prefix kept as separate "wn:"
     * strings.
     */
    public static class Byline {

        @SerializedName("wn:title")
        private String title;

        @SerializedName("wn:firstname")
        private String firstName;

        @SerializedName("wn:lastname")
        private String lastName;

        @SerializedName("wn:prefix")
        private String prefix;

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getPrefix() {
            return prefix;
        }

        /**
         * Gets title.
         *
         * @return the title
         */
        public String getTitle() {
            return title;
        }

    }

    /**
     * Inline story image. Its caption arrives as an object with a "#cdata-section" entry, so Gson
     * reads it into a map.
     */
    public static class BodyImage {

        @SerializedName("wn:caption")
        private Map<String, Object> caption;

        @SerializedName("wn:filename")
        private String filename;

        /**
         * Gets caption.
         *
         * @return the caption
         */
        public String getCaption() {
            // Returns the CDATA entry's toString. It is null when the caption or that entry is
            // absent.
            if (caption != null) {
                Object cdata = caption.get("#cdata-section");
                if (cdata != null) {
                    return cdata.toString();
                }
            }
            return null;
        }

        /**
         * Gets filename.
         *
         * @return the filename
         */
        public String getFilename() {
            return filename;
        }
    }

    /**
     * Its caption may be a plain string or an object with CDATA text, so it stays a JsonElement.
     */
    public static class Image {

        @SerializedName("wn:title")
        private String title;

        @SerializedName("wn:url")
        private String url;

        @SerializedName("wn:caption")
        private JsonElement caption;

        @SerializedName("wn:credit")
        private String credit;

        /**
         * Gets caption.
         *
         * @return the caption
         */
        public String getCaption() {
            if (caption == null) {
                return null;
            }
            // An object caption yields its "#cdata-section" text or null, and a plain value is
            // read directly as a string.
            if (caption.isJsonObject()) {
                JsonElement cdata = caption.getAsJsonObject().get("#cdata-section");
                return cdata != null ? cdata.getAsString() : null;
            } else {
                return caption.getAsString();
            }
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getCredit() {
            return credit;
        }

    }

    /**
     * Attached media described by "@" attribute keys; of its fields, only the URL has a getter.
     */
    public static class Enclosure {

        @SerializedName("@type")
        private String type;

        @SerializedName("@url")
        private String url;

        @SerializedName("@length")
        private Integer length;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setLength(Integer length) {
            this.length = length;
        }
    }

}
