/*
 * Gson-mapped advertising configuration: ad network entries, ad targets, video ads, and one
 * optional settings object for each ad format. A format object stays null when its key is absent,
 * and the has-checks test exactly that, so callers should ask before reading a format's fields.
 * The three lists start empty but become null if the JSON sets them to null, which is why the
 * getFirst helpers check for both cases. Only AdTarget is Parcelable.
 */
package com.sydania.news.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class Advertising
{
    /**
     * Values below 1 are replaced by -1, which is the field's own initial value; positive values
     * are kept. For example, 0 becomes -1, -5 becomes -1, and 3 stays 3. Nothing happens when no
     * interstitial block was configured.
     */
    public void clampInterstitialFrequency()
    {
        if (hasInterstitialAd())
        {
            if (interstitialAd.adFrequency < 1)
            {
                interstitialAd.adFrequency = -1; //default
            }
        }
    }

    public static final class AdNetwork
    {
        @SerializedName("type") public String type;
        @SerializedName("partnerKey") public String partnerKey;
        @SerializedName("adNetworkKey") public String adNetworkKey;
        @SerializedName("adSplit") public int adSplit;
    }

    /**
     * The public constructor sets only target; type stays null until Gson or a parcel fills it.
     */
    public static final class AdTarget implements Parcelable
    {
        public AdTarget(String target)
        {
            this.target = target;
        }

        @SerializedName("target") public String target;
        @SerializedName("type") public String type;

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(this.type);
            dest.writeString(this.target);
        }

        protected AdTarget(Parcel in)
        {
            this.type = in.readString();
            this.target = in.readString();
        }

        /**
         * Android looks up this static field by name to rebuild AdTarget instances from a parcel.
         */
        public static final Creator<AdTarget> CREATOR = new Creator<AdTarget>()
        {
            @Override
            public AdTarget createFromParcel(Parcel source)
            {
                return new AdTarget(source);
            }

            @Override
            public AdTarget[] newArray(int size)
            {
                return new AdTarget[size];
            }
        };
    }

    public static final class VideoAd
    {
        @SerializedName("vastUrl") public String vastUrl;

        @SerializedName("adSplit") public int adSplit;
    }

    public static final class BannerAd
    {
        /**
         * This stays true unless the JSON supplies false, because Gson keeps initialiser values
         * for keys it does not find.
         */
        @SerializedName("autoHideBanner") public boolean autoHideBanner = true;
    }

    public static final class InterstitialAd
    {
        @SerializedName("triggerEvent") public String triggerEvent;

        /**
         * -1 is also the value that clampInterstitialFrequency writes for any configured value
         * below 1.
         */
        @SerializedName("adFrequency") public int adFrequency = -1;
    }

    public static final class InlineAd
    {
        @SerializedName("inlineLocation") public int inlineLocation = 3;
    }

    public static final class SplashAd
    {
        @SerializedName("triggerEvent") public String triggerEvent;

        @SerializedName("showDuration") public int showDuration;

        @SerializedName("showPercentage") public int showPercentage;

        @SerializedName("minTimeBetweenAds") public int minTimeBetweenAds;

        @SerializedName("maxTimeBetweenAds") public int maxTimeBetweenAds;
    }

    public static final class NativeAd
    {
        /**
         * Both initial values hold whenever the JSON omits the matching key.
         */
        @SerializedName("frequencyIndex") public int frequencyIndex = Integer.MAX_VALUE;

        @SerializedName("appInstallAdsPercentage") public int appInstallAdsPercentage = 0;
    }

    public static final class LaunchSponsorship
    {
        public static String coldLaunchTrigger = "cold-launch";
        public static String foregroundTrigger = "foreground";

        public static final class LaunchImage
        {
            /**
             * Gson skips static fields, so these size codes and position names never come from the
             * config.
             */
            public static int sizeSmall = 1;
            public static int sizeMedium = 2;
            public static int sizeLarge = 3;

            public static String positionBottom = "bottom";
            public static String positionTop = "top";

            public static class LaunchImageSource
            {
                @SerializedName("url") public String url;

                @SerializedName("scale") public int scale;
            }

            @SerializedName("position") public String position;

            @SerializedName("sources") public List<LaunchImageSource> sources;
        }

        @SerializedName("image") public LaunchImage image;

        @SerializedName("triggerEvents") public List<String> triggerEvents;
        @SerializedName("showProbability") public int showProbability;
        @SerializedName("showDuration") public int showDuration;

        @SerializedName("minTimeBetweenPresentation") public int minTimeBetweenPresentation;
        @SerializedName("maxTimeBetweenPresentation") public int maxTimeBetweenPresentation;
    }

    public static final class ContentPageAd
    {
        @SerializedName("triggerEvents") public List<String> triggerEvents;
    }

    /**
     * getNetworks returns this list itself, so changes made by a caller show up here.
     */
    @SerializedName("networks") private List<AdNetwork> networks = new ArrayList<>();
    @SerializedName("adTargets") public List<AdTarget> adTargets = new ArrayList<>();
    @SerializedName("videoAds") public List<VideoAd> videoAds = new ArrayList<>();

    @SerializedName("bannerAd") public BannerAd bannerAd;
    @SerializedName("interstitialAd") public InterstitialAd interstitialAd;
    @SerializedName("inlineAd") public InlineAd inlineAd;
    @SerializedName("splashAd") public SplashAd splashAd;
    @SerializedName("nativeAd") public NativeAd nativeAd;
    @SerializedName("launchSponsorship") public LaunchSponsorship launchSponsorship;
    @SerializedName("contentPageInlineAd") public ContentPageAd contentPageInlineAd;

    public List<AdNetwork> getNetworks()
    {
        return this.networks;
    }

    /**
     * Returns null both for a null list and for an empty list, so callers need only a null check.
     */
    public AdNetwork getFirstNetwork()
    {
        if (this.networks != null && this.networks.size() > 0)
        {
            return this.networks.get(0);
        }

        return null;
    }

    public AdTarget getFirstAdTarget()
    {
        if (this.adTargets != null && this.adTargets.size() > 0)
        {
            return this.adTargets.get(0);
        }

        return null;
    }

    public boolean hasInlineAd()
    {
        return this.inlineAd != null;
    }

    public boolean hasBannerAd()
    {
        return this.bannerAd != null;
    }

    public boolean hasInterstitialAd()
    {
        return this.interstitialAd != null;
    }

    /**
     * True if either kind is configured; callers still have to check which of the two is non-null.
     */
    public boolean hasSplashOrSponsorship()
    {
        return this.splashAd != null || this.launchSponsorship != null;
    }
}
