/*
 * Describes one encoded video variant: URL, sizes, bitrate and duration. Each field is set from a
 * string and keeps its previous value (0, or null for the URL) when parsing fails. getBitrate
 * reports a normalized bitrate. FeedItem compares that value against the 400 and 2000 limits
 * defined here, and the shared comparator sorts by the same value. copy gives FeedItem an
 * independent rendition for its deep copy.
 */
package com.sydania.news.core.model.rss;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Comparator;

public class MediaRendition
{
    private static final String TAG = "c";
    private String label = "";
    private String type = "";
    private URL url;
    private Integer width = 0;
    private Integer height = 0;
    private Long fileSize = 0l;
    private Long bitrate = 0l;
    private Integer duration = 0;

    /**
     * Sorts ascending by the derived getBitrate value, not the raw field, unboxing each Long for
     * the comparison.
     */
    private static Comparator<MediaRendition> BITRATE_COMPARATOR = new Comparator<MediaRendition>()
    {
        @Override
        public int compare(MediaRendition lhs, MediaRendition rhs)
        {
            if (lhs.getBitrate() > rhs.getBitrate())
            {
                return 1;
            }
            else if (lhs.getBitrate() < rhs.getBitrate())
            {
                return -1;
            }
            else
            {
                return 0;
            }
        }
    };

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public Long getFileSize()
    {
        return fileSize;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public Long getBitrate()
    {
        //without a bitrate, compute one from file size and duration
        if (!isPositive(bitrate) && isPositive(duration.longValue()) && isPositive(fileSize))
        {
            // Example: fileSize 10000000 and duration 40 give 80000000 / 40 / 1000 = 2000; integer
            // division drops any remainder.
            return (fileSize * 8) / duration / 1000;
        } else if (isPositive(bitrate) && bitrate > 100000) { //values above 100000 are taken as bps and converted to kilobits per sec
            // 1500000 becomes 1500, while 800 is returned as is.
            return bitrate / 1000;
        } else
        {
            // A zero bitrate stays 0 when either file size or duration is missing.
            return bitrate;
        }
    }

    public Integer getWidth()
    {
        return width;
    }

    public void setBitrate(String bitrate)
    {
        try
        {
            // Long.valueOf throws NumberFormatException for null too, so null also leaves the
            // field unchanged.
            this.bitrate = Long.valueOf(bitrate);
        }
        catch (NumberFormatException e)
        {
            Log.w(TAG, "bad bitrate: " + bitrate + e);
        }
    }

    public Integer getHeight()
    {
        return height;
    }

    public void setFileSize(String filesize)
    {
        try
        {
            this.fileSize = Long.valueOf(filesize);
        }
        catch (NumberFormatException e)
        {
            Log.w(TAG, "bad fileSize: " + filesize + e);
        }
    }

    public String getType()
    {
        return type;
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

    public URL getUrl()
    {
        return url;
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

    public void setDuration(String duration)
    {
        try
        {
            // Fractions are truncated, so "12.9" becomes 12; Double.valueOf throws
            // NullPointerException rather than NumberFormatException on null, hence the second
            // catch type.
            this.duration = Double.valueOf(duration).intValue();
        }
        catch (NumberFormatException | NullPointerException e)
        {
            Log.w(TAG, "bad duration: " + duration, e);
        }
    }

    public boolean isMp4()
    {
        // startsWith("http") admits both http and https, and the path is lowercased, so .MP4
        // matches; a query string is not part of getPath and does not affect the check.
        return url != null
                && url.getProtocol().startsWith("http")
                && url.getPath().toLowerCase().endsWith(".mp4");
    }

    public static Comparator<MediaRendition> getBitrateComparator()
    {
        return BITRATE_COMPARATOR;
    }

    public MediaRendition copy()
    {
        MediaRendition dup = new MediaRendition();

        dup.label = label;
        dup.fileSize = fileSize;
        dup.duration = duration;
        dup.bitrate = bitrate;
        dup.width = width;
        dup.height = height;
        dup.type = type;
        // URL and the boxed values are immutable, so sharing them keeps the copy independent.
        dup.url = url;
        return dup;
    }

    public static int getHighBitrateLimit()
    {
        // Passed by FeedItem.getHighRendition as the cap that getBitrate values are compared
        // against.
        return 2000;
    }

    public static int getLowBitrateLimit()
    {
        // Passed by FeedItem.getLowRendition as its cap.
        return 400;
    }

    private static boolean isPositive(Long val)
    {
        // Null counts as not positive, so a missing value never enables the file-size calculation
        // in getBitrate.
        if (val != null && val > 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public void setUrl(String url)
    {
        try {
            //Some URLs can contain spaces, URL Constructor doesn't parse it correctly, needs to be escaped
            if (url.contains(" ")){
                // Every whitespace character becomes %20, so "a b.mp4" becomes "a%20b.mp4".
                url = url.replaceAll("\\s", "%20");
                Log.w(TAG, "spaces to %20: " + url);
            }
            this.url = new URL(url);
        }
        catch (MalformedURLException e)
        {
            // url keeps its previous value, so isMp4 stays false while it is null.
            Log.w(TAG, "bad URL: '" + url + "'" + e);
        }
    }
}
