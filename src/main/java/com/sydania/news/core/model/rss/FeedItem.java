/*
 * Holds one parsed feed entry: text fields, two optional dates, a list of media images and a list
 * of video renditions. The string setters parse URLs, numbers and dates, and log bad input instead
 * of throwing. getDate prefers the ISO date over the RSS date, and compareByDate orders items on
 * that choice. The low and high rendition and URL getters all go through findRenditionIndex, using
 * limits taken from MediaRendition. copy duplicates the item with fresh media and rendition
 * objects, while reset clears most fields so the instance can be refilled.
 */
package com.sydania.news.core.model.rss;

import android.util.Log;

import com.sydania.news.core.model.feed.FeedItem.Link;

import com.google.gson.internal.bind.util.ISO8601Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Comparable is used raw, so compareTo casts its argument and throws ClassCastException for
 * anything but this FeedItem type.
 */
public class FeedItem implements Comparable
{
    private static final String TAG = "d";
    private URL link;
    /**
     * SimpleDateFormat keeps mutable parse state, so every use of this shared instance below runs
     * inside a synchronized block on it. Locale.US keeps English day and month names parseable
     * whatever the device locale.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
    private String description = "";
    private String title = "";
    private String headline = "";
    private Date pubDate;
    private Date isoDate;
    private String sourceName;
    private String byline = "";
    private String category;
    /**
     * isVideo, isArticle and isWeather compare this case-insensitively, and reset restores this
     * default.
     */
    private String kind = "article";
    private String guid;
    private String summary;
    private Link section;
    private String creator;
    private String clipId;
    private List<Link> subTitles = new ArrayList<>();

    private List<MediaRendition> renditions = new ArrayList<>();
    private List<Media> media = new ArrayList<>();

    @Override
    public int compareTo(Object another)
    {
        return compareByDate((FeedItem) another);
    }

    /**
     * One media entry; its numeric setters take strings and keep the previous value (0 at first)
     * when parsing fails.
     */
    public static class Media
    {
        protected String mimeType = "";
        protected Integer length = 0;
        protected String type = "";
        protected URL url;
        protected Integer width = 0;
        protected Integer height = 0;

        public URL getUrl()
        {
            return url;
        }

        public void setUrl(String url)
        {
            try
            {
                //Some URLs can contain spaces, URL Constructor doesn't parse it correctly, needs to be escaped
                if (url.contains(" "))
                {
                    // Every whitespace character, not only the space that triggered the check,
                    // becomes %20, so "a b.jpg" becomes "a%20b.jpg"; a null argument throws
                    // NullPointerException at contains before this.
                    url = url.replaceAll("\\s", "%20");
                    Log.w(TAG, "spaces to %20: " + url);
                }
                this.url = new URL(url);
            }
            catch (MalformedURLException e)
            {
                // Only a warning is logged, so url keeps its previous value, null if it was never
                // set.
                Log.w(TAG, "Incorrect URL: " + url + e);
            }
        }

        public String getMimeType()
        {
            return mimeType;
        }

        public void setMimeType(String mimeType)
        {
            this.mimeType = mimeType;
        }

        public Integer getLength()
        {
            return length;
        }

        public void setType(String type)
        {
            this.type = type;
        }

        public Integer getWidth()
        {
            return width;
        }

        public void setLength(String length)
        {
            try
            {
                // Integer.valueOf throws NumberFormatException for null as well as for non-numeric
                // text, so both leave length unchanged; setWidth and setHeight behave the same.
                this.length = Integer.valueOf(length);
            }
            catch (NumberFormatException e)
            {
                Log.w(TAG, "bad length: " + length + e);
            }
        }

        public void setWidth(String width)
        {
            try
            {
                this.width = Integer.valueOf(width);
            }
            catch (NumberFormatException e)
            {
                Log.w(TAG, "bad width: " + width + e);
            }
        }

        public void setHeight(String height)
        {
            try
            {
                this.height = Integer.valueOf(height);
            }
            catch (NumberFormatException e)
            {
                Log.w(TAG, "bad height: " + height + e);
            }
        }

        /**
         * URL and the boxed numbers are immutable, so sharing them still gives a Media whose
         * setters no longer affect this one.
         */
        public Media copy()
        {
            Media dup = new Media();
            dup.url = url;
            dup.mimeType = mimeType;
            dup.length = length;
            dup.type = type;
            dup.width = width;
            dup.height = height;
            return dup;
        }

    }

    public Link getSection() {
        return section;
    }

    public void setSection(Link section) {
        this.section = section;
    }

    public void addSubTitle(Link subTitle) {
        subTitles.add(subTitle);
    }

    public void setClipId(String clipId) {
        this.clipId = clipId;
    }

    public String getHeadline() {return headline;}

    /**
     * trim throws NullPointerException on null, as do setTitle, setDescription and setCreator.
     */
    public void setHeadline(String headline) {this.headline = headline.trim();}

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title.trim();
    }

    public URL getLink()
    {
        return link;
    }

    public void setLink(URL link)
    {
        this.link = link;
    }

    public void setLinkUrl(String linkStr)
    {
        try {
            //Some URLs can contain spaces, URL Constructor doesn't parse it correctly, needs to be escaped
            if (linkStr.contains(" ")){
                // As in Media.setUrl, every whitespace character is replaced, not only spaces.
                linkStr = linkStr.replaceAll("\\s", "%20");
                Log.w(TAG, "spaces to %20: " + linkStr);
            }
            this.link = new URL(linkStr);
        }
        catch (MalformedURLException e)
        {
            // link keeps its previous value on failure, so isArticle stays false for an article
            // whose link never parsed.
            Log.w(TAG, "bad link: '" + linkStr + "'" + e);
        }
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description.trim();
    }

    public void setGuid(String guid)
    {
        this.guid = guid;
    }

    public String getGuid()
    {
        return guid;
    }

    public String getCreator()
    {
        return creator;
    }

    public void setCreator(String creator)
    {
        this.creator = creator.trim();
    }

    public Date getDate()
    {
        // Returns null only when neither date parsed; compareByDate orders items on this value.
        if (isoDate != null)
        {
            return isoDate;
        }
        else if (pubDate != null)
        {
            return pubDate;
        }
        else
        {
            return null;
        }
    }

    public Date getIsoDate()
    {
        return isoDate;
    }

    public String getFormattedPubDate()
    {
        if (pubDate != null)
        {
            // Formatting is synchronized for the same reason as parsing: DATE_FORMAT is shared by
            // all items.
            synchronized (DATE_FORMAT)
            {
                return DATE_FORMAT.format(pubDate);
            }
        }

        return null;
    }
    public void setPubDate(String pubDate)
    {
        //normalize the zone suffix so DATE_FORMAT can parse it
        if (pubDate.endsWith(" UT"))
        {
            // A trailing " UT" becomes " UTC" before parsing.
            pubDate = pubDate + "C";
        }
        else if (pubDate.endsWith(" Z"))
        {
            // A trailing " Z" becomes " GMT" so the zone is read as a named zone.
            pubDate = pubDate.replace(" Z", " GMT");
        }
        else
        {
            // Zeros are appended until the text ends in 00, so a suffix "+05" becomes "+050" and
            // then "+0500"; text already ending in 00 is left alone.
            while (!pubDate.endsWith("00"))
            {
                pubDate = pubDate + "0";
            }
        }

        try
        {
            synchronized (DATE_FORMAT)
            {
                // trim applies only to the text passed to parse, after the suffix checks above;
                // any exception is logged and pubDate keeps its previous value.
                this.pubDate = DATE_FORMAT.parse(pubDate.trim());
            }
        }
        catch (Exception e)
        {
            Log.w(TAG, "bad date: " + pubDate, e);
        }
    }

    public void setIsoDate(String isoDate)
    {

        try
        {
            // Parsing starts at position 0; failures are caught and logged, leaving isoDate as it
            // was.
            this.isoDate = ISO8601Utils.parse(isoDate, new ParsePosition(0));
        }
        catch (Exception e)
        {
            Log.w(TAG, "bad date: " + isoDate, e);
        }
    }

    public void setByline(String byline)
    {
        this.byline = byline;
    }

    public String getKind()
    {
        return kind;
    }

    public void setKind(String kind)
    {
        this.kind = kind;
    }

    public List<Media> getMedia()
    {
        // Sorts the stored list in place on every call, widest first, and returns that same list,
        // not a copy. Example: widths 320, 1280, 640 come back as 1280, 640, 320.
        Collections.sort(media, new Comparator<Media>()
        {
            @Override
            public int compare(Media lhs, Media rhs)
            {
                int left = lhs.getWidth();
                int right = rhs.getWidth();

                if (left < right)
                {
                    return 1;
                }
                else if (left == right)
                {
                    return 0;
                }
                else
                {
                    return -1;
                }
            }
        });
        return media;
    }

    public void setMedia(List<Media> media)
    {
        // Stores the given list itself, so later getMedia sorts and addMedia appends act on the
        // caller's list.
        this.media = media;
    }

    public void addMedia(Media media)
    {
        this.media.add(media);
    }

    public boolean isVideo()
    {
        return kind.equalsIgnoreCase("video");
    }

    public boolean isArticle()
    {
        // An article kind counts only once a link has parsed.
        return kind.equalsIgnoreCase("article") && link != null;
    }

    public boolean isWeather()
    {
        return kind.equalsIgnoreCase("weather");
    }

    public List<MediaRendition> getRenditions()
    {
        return renditions;
    }

    public void addRendition(MediaRendition rendition)
    {
        renditions.add(rendition);
    }

    public void setSourceName(String sourceName)
    {
        this.sourceName = sourceName;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }

    public String getCategory()
    {
        return category;
    }

    @Override
    public int hashCode()
    {
        // Combines six fields with the multiply-by-31 scheme, counting null as 0.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((pubDate == null) ? 0 : pubDate.hashCode());
        result = prime * result + ((isoDate == null) ? 0 : isoDate.hashCode());
        result = prime * result + ((description == null) ? 0 : description.hashCode());
        result = prime * result + ((link == null) ? 0 : link.hashCode());
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        result = prime * result + ((headline == null) ? 0 : headline.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        FeedItem other = (FeedItem) obj;
        // pubDate, isoDate, description, link and title are compared in turn, each null-aware; the
        // first difference returns false.
        if (pubDate == null)
        {
            if (other.pubDate != null)
            {
                return false;
            }
        }
        else if (!pubDate.equals(other.pubDate))
        {
            return false;
        }
        if (isoDate == null)
        {
            if (other.isoDate != null)
            {
                return false;
            }
        }
        else if (!isoDate.equals(other.isoDate))
        {
            return false;
        }
        if (description == null)
        {
            if (other.description != null)
            {
                return false;
            }
        }
        else if (!description.equals(other.description))
        {
            return false;
        }
        if (link == null)
        {
            if (other.link != null)
            {
                return false;
            }
        }
        else if (!link.equals(other.link))
        {
            return false;
        }
        if (title == null)
        {
            if (other.title != null)
            {
                return false;
            }
        }
        else if (!title.equals(other.title))
        {
            return false;
        }
        return true;
    }

    public FeedItem copy()
    {
        FeedItem dup = new FeedItem();
        dup.title = title;
        dup.headline = headline;
        dup.link = link;
        dup.summary = summary;
        dup.description = description;
        dup.pubDate = pubDate;
        dup.isoDate = isoDate;
        dup.kind = kind;
        dup.byline = byline;
        dup.category = category;
        dup.guid = guid;
        dup.sourceName = sourceName;
        dup.section = section;
        dup.creator = creator;
        dup.clipId = clipId;
        // subTitles gets a new list holding the same Link objects; section and link stay shared
        // references.
        dup.subTitles = new ArrayList<>(subTitles);

//
//  deep cloning here
//
        if (!renditions.isEmpty())
        {
            Iterator<MediaRendition> iter = renditions.iterator();
            dup.renditions = new ArrayList<>();

            while (iter.hasNext())
            {
                dup.renditions.add(iter.next().copy());
            }
        }

        if (!media.isEmpty())
        {
            Iterator<Media> iter = media.iterator();
            dup.media = new ArrayList<>();

            while (iter.hasNext())
            {
                dup.media.add(iter.next().copy());
            }
        }

        return dup;
    }


    public int compareByDate(FeedItem item)
    {
        // Returns right.compareTo(left), so the later date sorts first: items dated 10:00 and
        // 12:00 put the 12:00 one ahead. Against a dated item, an undated one gets -1 and a dated
        // one facing an undated argument gets 1, so undated items sort ahead of dated ones.
        Date left = getDate();
        Date right = item.getDate();

        if (right == null)
        {
            return 1;
        }
        else if (left == null)
        {
            return -1;
        }
        else
        {
            return right.compareTo(left);
        }
    }

    public void reset()
    {
        // The three lists are cleared in place rather than replaced, so a list handed to setMedia
        // is emptied too; headline, category and section keep their values.
        title = "";
        link = null;
        summary = null;
        description = "";
        pubDate = null;
        isoDate = null;
        byline = "";
        kind = "article";
        sourceName = null;
        guid = null;
        creator = null;
        clipId = null;
        subTitles.clear();
        renditions.clear();
        media.clear();
    }

    // walks the renditions while their bitrate stays within maxBitrate and does not drop
    public int findRenditionIndex(int maxBitrate)
    {
        // bestFit starts as the first rendition, so on the first pass only the cap is tested.
        // Example: bitrates 300, 800, 1500 and 2500 with maxBitrate 2000 give index 2, and with
        // 400 give 0. An empty list, or a first rendition of 500 against a cap of 400, gives -1.
        // The walk follows list order, so entries after a drop are never reached.
        MediaRendition bestFit = null;
        MediaRendition current = null;
        int bestIndex = -1;

        for (int rendex = 0; rendex < getRenditions().size(); rendex++)
        {
            current = getRenditions().get(rendex);

            if (bestFit == null)
            {
                bestFit = current;
            }
            // getBitrate is MediaRendition's derived value, so renditions that only carry a file
            // size and duration are compared too; equal bitrates move the index on to the later
            // entry.
            if (current.getBitrate() <= maxBitrate
                    && bestFit.getBitrate() <= current.getBitrate()) // better quality
            {
                bestFit = current;
                bestIndex = rendex;
            }
            else
            {
                break;
            }
        }


        if (bestIndex >= 0)
        {
            // Logged only when some rendition fit the cap.
            Log.d(TAG, "bitrate requested: " + maxBitrate + " provided: " + bestFit.getBitrate() + " - " + bestFit.getUrl());
        }

        return bestIndex;
    }

    public MediaRendition getRenditionForBitrate(int maxBitrate)
    {
        int bestIndex = findRenditionIndex(maxBitrate);

        // The -1 from the walk becomes null here.
        if (bestIndex >= 0)
        {
            return getRenditions().get(bestIndex);
        }
        else
        {
            return null;
        }
    }

    public MediaRendition getLowRendition()
    {
        // Uses the 400 cap from MediaRendition; with bitrates 300, 800 and 1500 this picks 300,
        // while getHighRendition's 2000 cap picks 1500.
        return getRenditionForBitrate(MediaRendition.getLowBitrateLimit());
    }

    public MediaRendition getHighRendition()
    {
        return getRenditionForBitrate(MediaRendition.getHighBitrateLimit());
    }

    public URL getLowUrl()
    {
        MediaRendition rendition = getLowRendition();

        // null whenever no rendition fits the cap.
        if (rendition != null)
        {
            return rendition.getUrl();
        }
        else
        {
            return null;
        }
    }

    public URL getHighUrl()
    {
        MediaRendition rendition = getHighRendition();

        if (rendition != null)
        {
            return rendition.getUrl();
        }
        else
        {
            return null;
        }
    }

}
