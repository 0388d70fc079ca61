/*
 * Holds one configured section: its type, target display, feeds, ad targets, video source, colours
 * and nested subsections. Gson fills the raw fields, and resolveColors must run afterwards to turn
 * the four category colour strings into ints and to assign a uuid. Only those ints and the uuid
 * are parcelled, not the strings. Section and its nested Video, AdUnitSize and Feed classes are
 * all Parcelable, and subsections are written recursively as Sections. Most predicates compare
 * type or targetDisplay case-insensitively against fixed names.
 */
package com.sydania.news.model.config;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sydania.news.model.config.Advertising.AdTarget;
import com.sydania.news.util.ColorUtils;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class Section implements Parcelable
{
    /**
     * Video source for a section. Both URL checks use TextUtils.isEmpty, so null and "" both count
     * as absent. The feed may be null and is parcelled as a nested Parcelable.
     */
    public static final class Video implements Parcelable
    {
        @SerializedName("livestreamServiceUrl") public String livestreamServiceUrl;
        @SerializedName("streamUrl") public String streamUrl;
        @SerializedName("placeholderImageUrl") public String placeholderImageUrl;

        @SerializedName("feed") public Feed feed;

        public boolean hasLivestreamUrl()
        {
            return !TextUtils.isEmpty(livestreamServiceUrl);
        }

        public boolean hasStreamUrl()
        {
            return !TextUtils.isEmpty(streamUrl);
        }

        public boolean hasFeed()
        {
            return feed != null;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(this.livestreamServiceUrl);
            dest.writeString(this.streamUrl);
            dest.writeString(this.placeholderImageUrl);
            // writeParcelable stores the class name with the data, so readParcelable needs a class
            // loader that can find Feed.
            dest.writeParcelable(this.feed, flags);
        }

        protected Video(Parcel in)
        {
            this.livestreamServiceUrl = in.readString();
            this.streamUrl = in.readString();
            this.placeholderImageUrl = in.readString();
            this.feed = in.readParcelable(Feed.class.getClassLoader());
        }

        public static final Creator<Video> CREATOR = new Creator<Video>()
        {
            @Override
            public Video createFromParcel(Parcel source)
            {
                return new Video(source);
            }

            @Override
            public Video[] newArray(int size)
            {
                return new Video[size];
            }
        };
    }

    /**
     * Ad unit width and height, parcelled as two ints with width first.
     */
    public static final class AdUnitSize implements Parcelable
    {
        @SerializedName("width") public int width;
        @SerializedName("height") public int height;

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeInt(this.width);
            dest.writeInt(this.height);
        }

        protected AdUnitSize(Parcel in)
        {
            this.width = in.readInt();
            this.height = in.readInt();
        }

        public static final Creator<AdUnitSize> CREATOR = new Creator<AdUnitSize>()
        {
            @Override
            public AdUnitSize createFromParcel(Parcel source)
            {
                return new AdUnitSize(source);
            }

            @Override
            public AdUnitSize[] newArray(int size)
            {
                return new AdUnitSize[size];
            }
        };
    }


    @SerializedName("title") public String title;
    @SerializedName("type") public String type;
    @SerializedName("targetDisplay") public String targetDisplay;
    /**
     * Boxed so that an absent key stays null; shouldShowAds treats null as true, and the parcel
     * encodes it as -1.
     */
    @SerializedName("showAds") public Boolean showAds;
    @SerializedName("route") public String route;
    @SerializedName("subsections") public List<Section> subsections;
    @SerializedName("feeds") public List<Feed> feeds;
    @SerializedName("adTargets") public List<AdTarget> adTargets;

    @SerializedName("video") public Video video;
    @SerializedName("adUnitSize") public AdUnitSize adUnitSize;
    @SerializedName("layoutType") public String layoutType;

    /**
     * Not read from JSON: resolveColors sets it, and parcels carry it.
     */
    public String uuid;

    @SerializedName("displayCount") public int displayCount;
    @SerializedName("perLoadCount") public int perLoadCount;

    @SerializedName("homePageIndex") private int homePageIndex;

    @SerializedName("backgroundImageUrl") public String backgroundImageUrl;
    @SerializedName("titleImageUrl") public String titleImageUrl;
    @SerializedName("includeInPager") public boolean includeInPager;
    @SerializedName("hideTitleOnImage") public boolean hideTitleOnImage;
    @SerializedName("hasDifferentLayoutTypes") public boolean hasDifferentLayoutTypes = false;

    /**
     * Each ColorValue field holds the int parsed from the category colour string declared below
     * it, or null when that string is absent. Only the int form is parcelled.
     */
    public Integer foregroundColorValue;
    @SerializedName("categoryForegroundColor")
    private String categoryForegroundColor;

    public Integer backgroundColorValue;
    @SerializedName("categoryBackgroundColor")
    private String categoryBackgroundColor;

    public Integer highlightColorValue;
    @SerializedName("categoryHighlightColor")
    private String categoryHighlightColor;

    public Integer timestampColorValue;
    @SerializedName("categoryTimestampColor")
    private String categoryTimestampColor;

    /**
     * Each present string goes through ColorUtils.ensureHashPrefix and then Color.parseColor,
     * which throws IllegalArgumentException on text it cannot parse; that leaves the later colours
     * and the uuid unset. An absent string overwrites any earlier value with null, so calling this
     * on a section rebuilt from a parcel sets all four values to null. Every call also replaces
     * the uuid with a new random one.
     */
    public void resolveColors()
    {
        this.foregroundColorValue =
                this.categoryForegroundColor != null
                        ? Color.parseColor(ColorUtils.ensureHashPrefix(categoryForegroundColor))
                        : null;

        this.backgroundColorValue =
                this.categoryBackgroundColor != null
                        ? Color.parseColor(ColorUtils.ensureHashPrefix(categoryBackgroundColor))
                        : null;

        this.highlightColorValue =
                this.categoryHighlightColor != null
                        ? Color.parseColor(ColorUtils.ensureHashPrefix(categoryHighlightColor))
                        : null;

        this.timestampColorValue =
                this.categoryTimestampColor != null
                        ? Color.parseColor(ColorUtils.ensureHashPrefix(categoryTimestampColor))
                        : null;

        //generate a unique id for each loaded section
        this.uuid = java.util.UUID.randomUUID().toString();
    }

    public boolean shouldShowAds()
    {
        // Null means the key was absent, and that counts as showing ads.
        return showAds != null ? showAds : true;
    }

    public boolean hasCustomTitle()
    {
        // The no-arg constructor sets the title to "default", so only a different title, ignoring
        // case, counts as custom.
        return !title.equalsIgnoreCase("default");
    }

    public boolean hasImageSlideshow()
    {
        // Only the first feed decides; for example, a first feed with contentType
        // "Image-Slideshow" returns true.
        return feeds != null
                && feeds.size() > 0
                && StringUtils.equalsIgnoreCase(feeds.get(0).contentType, "image-slideshow");
    }

    public boolean isBreaking()
    {
        return StringUtils.equalsIgnoreCase(type, "breaking");
    }

    public boolean isHomepage()
    {
        return StringUtils.equalsIgnoreCase(type, "homepage");
    }

    public boolean isClosings()
    {
        return StringUtils.equalsIgnoreCase(type, "closings");
    }

    public boolean isWeather()
    {
        return StringUtils.equalsIgnoreCase(type, "weather");
    }

    public boolean isStandard()
    {
        // True for "standard", and also for any type other than breaking, homepage, closings and
        // weather, including a null type. For example, "video" counts as standard, but "Weather"
        // does not.
        return StringUtils.equalsIgnoreCase(type, "standard") || !(isClosings() || isBreaking() || isHomepage() || isWeather());
    }

    public boolean opensExternalBrowser()
    {
        return StringUtils.equalsIgnoreCase(this.targetDisplay, "externalBrowser");
    }

    public boolean opensInternalBrowser()
    {
        return StringUtils.equalsIgnoreCase(this.targetDisplay, "internalBrowser");
    }

    public boolean hasRoute()
    {
        // A null route and an empty route both count as no route.
        return this.route != null && this.route.length() > 0;
    }

    public AdTarget getFirstAdTarget()
    {
        if (this.adTargets != null && this.adTargets.size() > 0)
        {
            return this.adTargets.get(0);
        }

        return null;
    }

    public Feed getFirstFeed()
    {
        if (feeds != null && feeds.size() > 0)
        {
            return feeds.get(0);
        }

        return null;
    }

    public boolean hasFeedUrl()
    {
        // Checks only the first feed's URL; later feeds are ignored.
        return feeds != null && !feeds.isEmpty() && feeds.get(0).feedUrl != null;
    }

    public int getHomePageIndex()
    {
        return homePageIndex;
    }

    /**
     * Gson builds Sections through this constructor, so keys present in the JSON overwrite these
     * defaults and missing keys keep them.
     */
    public Section()
    {
        subsections = new ArrayList<>();
        adTargets = new ArrayList<>();
        feeds = new ArrayList<>();
        title = "default";
        type = "standard";
        targetDisplay = "newsItemList";
        layoutType = "itemVerticalList";
        perLoadCount = 20;
    }

    /**
     * Sets no defaults, unlike the no-arg constructor: the lists, type and targetDisplay stay null
     * and perLoadCount is 0. The getFirst and has helpers guard the lists against null.
     */
    public Section(String title)
    {
        this.title = title;
    }

    /**
     * Sets only the ad targets; every other field keeps its Java default value.
     */
    public Section(List<AdTarget> adTargets)
    {
        this.adTargets = adTargets;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.title);
        dest.writeString(this.route);
        dest.writeString(this.type);
        // Encodes the three-state Boolean as one int: -1 for null, 1 for true and 0 for false.
        dest.writeInt(this.showAds == null ? -1 : this.showAds ? 1 : 0);
        // writeTypedList writes -1 for a null list, and readTypedList then leaves the freshly
        // created list empty, so a null list comes back as an empty list.
        dest.writeTypedList(this.subsections);
        dest.writeTypedList(this.feeds);
        dest.writeTypedList(this.adTargets);
        dest.writeParcelable(this.video, flags);
        dest.writeParcelable(this.adUnitSize, flags);
        dest.writeString(this.layoutType);
        dest.writeString(this.uuid);
        dest.writeInt(this.displayCount);
        dest.writeInt(this.perLoadCount);
        dest.writeInt(this.homePageIndex);
        dest.writeInt(this.includeInPager ? 1 : 0);
        dest.writeInt(this.hideTitleOnImage ? 1 : 0);
        dest.writeString(this.targetDisplay);
        dest.writeString(this.backgroundImageUrl);
        dest.writeString(this.titleImageUrl);
        // writeValue tags each Integer with its type, so a null colour survives the round trip and
        // reads back as null.
        dest.writeValue(this.foregroundColorValue);
        dest.writeValue(this.backgroundColorValue);
        dest.writeValue(this.highlightColorValue);
        dest.writeValue(this.timestampColorValue);
        dest.writeInt(this.hasDifferentLayoutTypes ? 1 : 0);
    }

    protected Section(Parcel in)
    {
        this.title = in.readString();
        this.route = in.readString();
        this.type = in.readString();
        int tmpShowAds = in.readInt();
        // Reverses the -1, 1 and 0 encoding; any other int reads as false.
        this.showAds = tmpShowAds == -1 ? null : tmpShowAds == 1;
        this.subsections = new ArrayList<>();
        // Subsections are read recursively with this same CREATOR.
        in.readTypedList(this.subsections, Section.CREATOR);
        this.feeds = new ArrayList<>();
        in.readTypedList(this.feeds, Feed.CREATOR);
        this.adTargets = new ArrayList<>();
        in.readTypedList(this.adTargets, AdTarget.CREATOR);
        this.video = in.readParcelable(Video.class.getClassLoader());
        this.adUnitSize = in.readParcelable(AdUnitSize.class.getClassLoader());
        this.layoutType = in.readString();
        this.uuid = in.readString();
        this.displayCount = in.readInt();
        this.perLoadCount = in.readInt();
        this.homePageIndex = in.readInt();
        this.includeInPager = in.readInt() == 1;
        this.hideTitleOnImage = in.readInt() == 1;
        this.targetDisplay = in.readString();
        this.backgroundImageUrl = in.readString();
        this.titleImageUrl = in.readString();
        this.foregroundColorValue = (Integer) in.readValue(Section.class.getClassLoader());
        this.backgroundColorValue = (Integer) in.readValue(Section.class.getClassLoader());
        this.highlightColorValue = (Integer) in.readValue(Section.class.getClassLoader());
        this.timestampColorValue = (Integer) in.readValue(Section.class.getClassLoader());
        this.hasDifferentLayoutTypes = in.readInt() == 1;
    }

    public static final Creator<Section> CREATOR = new Creator<Section>()
    {
        @Override
        public Section createFromParcel(Parcel source)
        {
            return new Section(source);
        }

        @Override
        public Section[] newArray(int size)
        {
            return new Section[size];
        }
    };

    /**
     * One feed of a section; contentType, categoryId and feedUrl are parcelled in that order, and
     * each may be null.
     */
    public static final class Feed implements Parcelable
    {
        @SerializedName("contentType") public String contentType;
        @SerializedName("categoryId") public String categoryId;
        @SerializedName("feedUrl") public String feedUrl;

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(this.contentType);
            dest.writeString(this.categoryId);
            dest.writeString(this.feedUrl);
        }

        protected Feed(Parcel in)
        {
            this.contentType = in.readString();
            this.categoryId = in.readString();
            this.feedUrl = in.readString();
        }

        public static final Creator<Feed> CREATOR = new Creator<Feed>()
        {
            @Override
            public Feed createFromParcel(Parcel source)
            {
                return new Feed(source);
            }

            @Override
            public Feed[] newArray(int size)
            {
                return new Feed[size];
            }
        };
    }
}
