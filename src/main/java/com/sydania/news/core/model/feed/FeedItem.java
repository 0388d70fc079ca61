/*
 * Abstract base for feed entries. Gson fills it from JSON with XML-style keys ("wn:" and "dc:"
 * elements, "@" attributes, "#text"). fromMessage can also build it from an rss FeedItem message,
 * picking Article or VideoItem by the message kind. Thumbnails, creators, media contents and
 * features may hold one child or an array, so they stay as raw JsonElement. Getters decode these
 * into new objects on each call, and the list setters serialize their input back to a JsonArray so
 * both paths read alike. Date visibility comes from DateInfo, which is parsed lazily from the
 * options element and cached.
 */
package com.sydania.news.core.model.feed;

import android.util.Log;

import com.sydania.news.core.model.Platform;
import com.sydania.news.core.model.rss.MediaRendition;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Represents a single item in news feed (an article or video clip).
 */
public abstract class FeedItem {

    /**
     * Source value that VideoItem.findPlaybackMedia must see before it prefers an HLS rendition.
     * It is static and non-final, so a change applies to every item.
     */
    public static String defaultFlag = "N";
    
    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("pubDate")
    private String pubDate;

    /**
     * Raw options element; getDateInfo parses it into DateInfo on demand.
     */
    @SerializedName("wn:options")
    private JsonElement options;

    /**
     * Cache for getDateInfo. It stays null while parsing gives null, so later calls retry the
     * parse.
     */
    private DateInfo dates;

    @SerializedName("a10:updated")
    private Date updated;

    @SerializedName("link")
    private String link;

    @SerializedName("guid")
    private Guid guid;

    @SerializedName("wn:affiliateno")
    private String affiliateNo;

    @SerializedName("wn:storyid")
    private String storyId;

    @SerializedName("dc:creator")
    private JsonElement creator;

    @SerializedName("wn:surfaceable")
    private JsonElement surfaceable;

    @SerializedName("media:group")
    private MediaGroup mediaGroup;
    
    /**
     * One thumbnail object or an array; setThumbnails always stores an array.
     */
    @SerializedName("media:thumbnail")
    private JsonElement thumbnails;

    @SerializedName("credit")
    private String credit;

    @SerializedName("wn:adClassification")
    private String adClassification;

    @SerializedName("isSlideshow")
    private boolean slideshow;

    @SerializedName("wn:displaysize")
    private Integer displaySize;
    
    @SerializedName("wn:source")
    private String source;    
    
    private Thumbnail primaryThumbnail;

    /**
     * Whether the date/timestamp of the last update of this item must be shown.
     *
     * @return whether update date must be shown
     */
    public abstract boolean isUpdatedVisible();

    /**
     * Whether the date/timestamp of publication of this item must be shown.
     *
     * @return whether publication date must be shown
     */
    public abstract boolean isPublishedVisible();

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSlideshow() {
        return slideshow;
    }

    public void setSlideshow(boolean slideshow) {
        this.slideshow = slideshow;
    }

    /**
     * Gets title.
     *
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getAdClassification() {
        return adClassification;
    }

    /**
     * Gets pubDate.
     *
     * @return the pubDate
     */
    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    /**
     * Gets updated.
     *
     * @return the updated
     */
    public Date getUpdated() {
        return updated;
    }

    /**
     * Gets affiliateNo.
     *
     * @return the affiliateNo
     */
    public String getAffiliateNo() {
        return affiliateNo;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Parses options on the first call and reuses the result. Gson returns null for absent
     * options, and a parse failure is caught. In both cases callers get null, and the visibility
     * getters then fall back to showing the date.
     */
    public DateInfo getDateInfo() {
        if (dates == null) {
            try {
                dates = new Gson().fromJson(options, DateInfo.class);
            } catch (Exception e) {
                Log.e("", "");
            }

        }
        return dates;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public String getLink() {
        return link;
    }

    public Guid getGuid() {
        return guid;
    }

    public void setGuid(Guid guid) {
        this.guid = guid;
    }

    /**
     * Gets storyId.
     *
     * @return the storyId
     */
    public String getStoryId() {
        return storyId;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    /**
     * An array yields one entry per string and a single string a one-element list. A missing
     * creator decodes to null and gives an empty list, so the result is never null.
     */
    public List<String> getCreators() {
        Gson gson = new Gson();
        if (creator != null && creator.isJsonArray()) {
            return Arrays.asList(gson.fromJson(creator, String[].class));
        } else {
            String value = gson.fromJson(creator, String.class);
            return value != null ? Collections.singletonList(value) : Collections.<String>emptyList();
        }
    }

    /**
     * Null when the item has no "wn:surfaceable" element; otherwise a fresh Features object per
     * call.
     */
    public Features getFeatures() {
        if (surfaceable == null) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(surfaceable, Features.class);
    }

    /**
     * Without a stored primary thumbnail, the first entry of getThumbnails is used. That entry is
     * null when the item has no thumbnail element.
     */
    public Thumbnail getPrimaryThumbnail() {
        if (primaryThumbnail != null) {
            return primaryThumbnail;
        }
        
        List<FeedItem.Thumbnail> thumbnails = getThumbnails();
        if (thumbnails != null && thumbnails.size() > 0) {
            Thumbnail thumbnail = thumbnails.get(0);
            return thumbnail != null ? thumbnail : null;
        } else {
            return null;
        }
    }

    /**
     * A missing element decodes to null, so the result is then a one-element list holding null,
     * not an empty list. An array gives a fixed-size list.
     */
    public List<Thumbnail> getThumbnails() {
        Gson gson = new Gson();
        if (thumbnails != null && thumbnails.isJsonArray()) {
            return Arrays.asList(gson.fromJson(thumbnails, Thumbnail[].class));
        } else {
            return Collections.singletonList(gson.fromJson(thumbnails, Thumbnail.class));
        }
    }

    /**
     * Each thumbnail becomes a JSON tree, so getThumbnails later reads them through the array
     * branch. An empty list stores an empty array, which reads back as an empty list.
     */
    public void setThumbnails(List<Thumbnail> thumbnails) {
        JsonArray jsonArray = new JsonArray();
        Gson gson = new Gson();
        for (Thumbnail thumbnail : thumbnails) {
            jsonArray.add(gson.toJsonTree(thumbnail));
        }
        this.thumbnails = jsonArray;
    }

    /**
     * Maps an rss message onto the matching subclass. Kind "article" (exact case) gives an Article
     * with an enclosure, and "video" gives a VideoItem whose link detail comes from the section.
     * Any other kind, null included, throws IllegalArgumentException. The shared fields are then
     * copied for both kinds.
     */
    public static FeedItem fromMessage(com.sydania.news.core.model.rss.FeedItem msg) {
        FeedItem result;
        String kind = msg.getKind();
        if ("article".equals(kind)) {
            List<FeedItem.Thumbnail> thumbnails = new ArrayList<>();
            Article.Enclosure enclosure = null;
            for (com.sydania.news.core.model.rss.FeedItem.Media media : msg.getMedia()) {
                // A switch on a null String throws NullPointerException, so a missing mime type is
                // mapped to the empty string and lands in the default branch.
                switch (media.getMimeType() != null ? media.getMimeType() : "") {
                    case "thumbnail": {
                        FeedItem.Thumbnail thumbnail = new FeedItem.Thumbnail();
                        if (media.getUrl() != null) {
                            thumbnail.setUrl(media.getUrl().toString());
                        }
                        thumbnails.add(thumbnail);
                        break;
                    }
                    default:
                        // only the first non-thumbnail media becomes the enclosure
                        if (enclosure == null) {
                            enclosure = new Article.Enclosure();
                            enclosure.setType(media.getMimeType());
                            enclosure.setLength(media.getLength());
                            enclosure.setUrl(media.getUrl() != null ? media.getUrl().toString() : null);
                        }
                        break;
                }
                
            }
            Article article = new Article();
            article.setThumbnails(thumbnails);
            article.setEnclosure(enclosure);
            article.setDescription(msg.getDescription());
            result = article;
        } else if ("video".equals(kind)) {
            VideoItem video = new VideoItem();
            video.setLinkDetail(msg.getSection());
            result = video;
        } else {
            throw new IllegalArgumentException("Unsupported message type : " + kind);
        }
        
        // A media group is attached only when the message has renditions; each rendition becomes
        // one MediaContent in the same order.
        if (msg.getRenditions() != null) {
            FeedItem.MediaGroup mediaGroup = new FeedItem.MediaGroup();
            mediaGroup.setContents(FeedItem.MediaGroup.MediaContent.fromMediaList(msg.getRenditions()));
            result.setMediaGroup(mediaGroup);
        }        

        // The guid text comes from the category. Guid.create stores the text unchanged, so the
        // text is null exactly when the category is null, and the title is then used instead.
        result.setGuid(FeedItem.Guid.create(false, msg.getCategory()));
        if (result.getGuid().getText() == null) {
            result.setGuid(FeedItem.Guid.create(false, msg.getTitle()));
        }
        if (msg.getLink() != null) {
            result.setLink(msg.getLink().toString());
        }
        // The message guid becomes the story id, its headline the credit and its creator the
        // source.
        result.setStoryId(msg.getGuid());
        result.setCredit(msg.getHeadline());
        result.setTitle(msg.getTitle());
        result.setPubDate(msg.getFormattedPubDate());
        result.setUpdated(msg.getIsoDate());
        result.setDescription(msg.getDescription());
        result.setSource(msg.getCreator());
        // Keeps only media whose mime type is "thumbnail" in any letter case, with their widths,
        // and stores them as the item's thumbnails.
        List<FeedItem.Thumbnail> thumbnails = FeedItem.Thumbnail.fromAttachments(msg.getMedia());
        result.setThumbnails(thumbnails);

        return result;
    }

    /**
     * Wrapper for the "wn:surfaceable" element, whose "wn:feature" child is one object or an
     * array.
     */
    public static class Features {

        @SerializedName("wn:feature")
        private JsonElement feature;

        /**
         * Missing features give an empty list. A JSON object gives a singleton, and anything else
         * is read as an array.
         */
        public List<Feature> getFeatureList() {
            if (feature == null) {
                return Collections.emptyList();
            }
            Gson gson = new Gson();
            if (feature.isJsonObject()) {
                return Collections.singletonList(gson.fromJson(feature, Feature.class));
            } else {
                return Arrays.asList(gson.fromJson(feature, Feature[].class));
            }
        }

        /**
         * Returns the first clip feature for which findPlaybackMedia finds a rendition, or null
         * when no clip qualifies. isWifi is passed as its HLS switch and impersonated as its
         * high-quality switch.
         */
        public VideoItem findVideo(boolean isWifi, boolean impersonated, Platform platform) {
            for (Feature feature : getFeatureList()) {
                VideoItem clip = feature.getClip();
                if (clip == null) {
                    continue;
                }
                FeedItem.MediaGroup.MediaContent media = clip.findPlaybackMedia(isWifi, impersonated, platform);
                if (media != null) {
                    return clip;
                }
            }
            return null;
        }

        public static class Feature {

            @SerializedName("wn:type")
            private String type;

            @SerializedName("item")
            private JsonElement item;

            /**
             * Gets the clip of this feature.
             *
             * @return the clip, or null if this feature is not a clip
             */
            public VideoItem getClip() {
                // The type match ignores case, and a new VideoItem is parsed from the item element
                // on every call.
                if ("clip".equalsIgnoreCase(type)) {
                    Gson gson = new Gson();
                    return gson.fromJson(item, VideoItem.class);
                } else {
                    return null;
                }
            }
        }
    }

    public static class Thumbnail {

        @SerializedName("@url")
        private String url;

        @SerializedName("@width")
        private Integer width;

        public void setWidth(Integer width) {
            this.width = width;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * A null mime type never matches, since equalsIgnoreCase returns false for null. A media
         * with no URL still adds a thumbnail, with a null URL.
         */
        public static List<Thumbnail> fromAttachments(List<com.sydania.news.core.model.rss.FeedItem.Media> media) {
            List<FeedItem.Thumbnail> thumbnails = new ArrayList<>();
            for (com.sydania.news.core.model.rss.FeedItem.Media m : media) {
                if ("thumbnail".equalsIgnoreCase(m.getMimeType())) {
                    Thumbnail thumbnail = new Thumbnail();
                    thumbnail.setWidth(m.getWidth());
                    if (m.getUrl() != null) {
                        thumbnail.setUrl(m.getUrl().toString());
                    }
                    thumbnails.add(thumbnail);
                }
            }

            return thumbnails;
        }
    }

    public static class Link {

        @SerializedName("@type")
        private String type;

        @SerializedName("@href")
        private String href;

        @SerializedName("@lang")
        private String lang;

        public void setType(String type) {
            this.type = type;
        }

        public void setLang(String lang) {
            this.lang = lang;
        }

        public void setHref(String href) {
            this.href = href;
        }
    }

    public static class Guid {

        @SerializedName("#text")
        private String text;

        @SerializedName("@isPermaLink")
        private boolean permaLink;

        public void setPermaLink(boolean permaLink) {
            this.permaLink = permaLink;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public static Guid create(boolean isPermaLink, String text) {
            Guid guid = new Guid();
            guid.setPermaLink(isPermaLink);
            guid.setText(text);
            return guid;
        }
    }

    public static class MediaGroup {

        @SerializedName("media:content")
        private JsonElement contents;

        /**
         * Decodes anew on each call, so changes to the returned MediaContent objects are not kept;
         * use setContents to replace them.
         */
        public List<MediaContent> getContents() {
            Gson gson = new Gson();
            return contents.isJsonArray()
                    ? Arrays.asList(gson.fromJson(contents, MediaContent[].class))
                    : Collections.singletonList(gson.fromJson(contents, MediaContent.class));
        }

        /**
         * Stores the contents as a JSON array so getContents reads them through the array branch.
         */
        public void setContents(List<MediaContent> contents) {
            JsonArray array = new JsonArray();
            Gson gson = new Gson();
            for (MediaContent mediaContent : contents) {
                array.add(gson.toJsonTree(mediaContent));
            }
            this.contents = array;
        }        
        
        public static class MediaContent {

            @SerializedName("@url")
            private String url;

            @SerializedName("@bitrate")
            private Long bitrate;

            @SerializedName("@medium")
            private String medium;

            @SerializedName("@height")
            private Integer height;

            @SerializedName("@width")
            private Integer width;

            @SerializedName("@duration")
            private Integer duration;

            @SerializedName("@fileSize")
            private Long fileSize;

            @SerializedName("@type")
            private String type;

            public void setMedium(String medium) {
                this.medium = medium;
            }
            
            public String getUrl() {
                return url;
            }

            public void setWidth(Integer width) {
                this.width = width;
            }
            
            public void setUrl(String url) {
                this.url = url;
            }

            public void setFileSize(Long fileSize) {
                this.fileSize = fileSize;
            }

            /**
             * With no bitrate but a file size and a positive duration, the rate is derived by
             * integer division. For example 15000000 * 8 / 60 / 1000 gives 2000, which is kbit/s
             * if size is in bytes and duration in seconds. Otherwise the stored bitrate is
             * returned, or 0 when none is known, so the result is never null.
             */
            public Long getBitrate() {
                if (bitrate == null && fileSize != null && duration != null && duration > 0) {
                    return fileSize * 8 / duration / 1000L;
                } else {
                    return bitrate != null ? bitrate : 0L;
                }
            }

            public void setBitrate(Long bitrate) {
                this.bitrate = bitrate;
            }
            
            public void setHeight(Integer height) {
                this.height = height;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            /**
             * Copies a rendition, turning the label into the medium and the URL into text. No
             * duration is set, so getBitrate returns the copied bitrate or 0.
             */
            public static MediaContent fromMedia(MediaRendition media) {
                MediaGroup.MediaContent mediaContent = new MediaGroup.MediaContent();
                mediaContent.setBitrate(media.getBitrate());
                mediaContent.setFileSize(media.getFileSize());
                mediaContent.setHeight(media.getHeight());
                mediaContent.setMedium(media.getLabel());
                mediaContent.setType(media.getType());
                URL url = media.getUrl();
                mediaContent.setUrl(url != null ? url.toString() : null);
                mediaContent.setWidth(media.getWidth());
                
                return mediaContent;
            }
            
            public static List<MediaContent> fromMediaList(List<MediaRendition> media) {
                List<MediaContent> result = new ArrayList<>();
                for (MediaRendition m : media) {
                    result.add(fromMedia(m));
                }
                
                return result;
            }
        }
    }

    public Integer getDisplaySize() {
        return displaySize;
    }

    public MediaGroup getMediaGroup() {
        return mediaGroup;
    }

    public void setMediaGroup(MediaGroup mediaGroup) {
        this.mediaGroup = mediaGroup;
    }

    /**
     * Shape of the options element: "wn:date" holds visibility flags for the updated and published
     * dates.
     */
    public static class DateInfo {
        @SerializedName("wn:date")
        PublishDates dates;

        public static class PublishDates {
            @SerializedName("wn:updated")
            VisibilityFlags updated;

            @SerializedName("wn:published")
            VisibilityFlags published;

            /**
             * Says where a date is shown: abstract, story or clip. A key missing from a present
             * object stays false, unlike the true fallback used when the whole object is absent.
             */
            public static class VisibilityFlags {
                @SerializedName("wn:showonabstract")
                public boolean showOnAbstract;

                @SerializedName("wn:showonstory")
                public boolean showOnStory;

                @SerializedName("wn:showonclip")
                public boolean showOnClip;
            }

        }
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public abstract ItemType getItemType();

}
