/*
 * Builds a banner adapter from the ad network that AdSelector picks. The network's key becomes the
 * ad unit or keyword string, and its type chooses the adapter class. Screen width in dips chooses
 * between phone and tablet sizes. Every path ends by handing the last known location to the
 * banner, so the caller only has to attach it to a container.
 */
package com.sydania.news.ads.banner;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.sydania.news.ads.AdSelector;
import com.sydania.news.ads.banner.adapters.AdMobBanner;
import com.sydania.news.ads.banner.adapters.DfpBanner;
import com.sydania.news.ads.banner.adapters.VerveBanner;
import com.sydania.news.location.GooglePlayLocationManager;
import com.sydania.news.util.DeviceUtils;
import com.sydania.news.util.DisplayUtils;
import com.sydania.news.model.config.Advertising;
import com.google.android.gms.ads.AdSize;

public class BannerFactory {

    /**
     * Width threshold in dips. Only widths strictly above it count as tablet, so a screen exactly
     * 720 dips wide still gets phone sizes.
     */
    public static int tabletMinWidth = 720;

    private static void attachLocation(BannerAd bannerAd) {
        final Location location = GooglePlayLocationManager.getInstance().getLastLocation();
        if (location != null)
            bannerAd.setLocation(location);
    }

    public static BannerAd create(Context context, String keyword, boolean isContentPage, AdSize adSize) {
        return create(context, keyword, isContentPage, adSize, null);
    }

    public static BannerAd create(Context context, String keyword, boolean isContentPage, AdSize adSize, String contentUrl) {
        final Advertising.AdNetwork group = AdSelector.pickAdGroup();
        // With no network the tag is empty and both replacements leave it empty. For a key
        // containing "/{AD_TARGET}" and the keyword "sport", that segment becomes "/sport".
        String tagId = (group != null) ? group.adNetworkKey : "";
        // Fill in the target placeholder, or drop that path segment when there is no keyword
        tagId = !TextUtils.isEmpty(keyword) ? tagId.replace("{AD_TARGET}", keyword) : tagId.replace("/{AD_TARGET}", "");

        BannerAd bannerAd;

        String type = (group != null) ? group.type : null;
        float screenDips = DeviceUtils.pxToDp(DisplayUtils.getScreenWidth(), context);

        // Types are matched ignoring case. A null or unknown type, including the case with no
        // network at all, falls through to the AdMob adapter.
        if ("verve".equalsIgnoreCase(type)) {
            com.garrotor.advert.AdSize verveAdSize = (screenDips > tabletMinWidth)
                    ? com.garrotor.advert.AdSize.TABLET_BANNER
                    : com.garrotor.advert.AdSize.BANNER;
            bannerAd = new VerveBanner(context, tagId, verveAdSize);
        } else if ("dfp".equalsIgnoreCase(type)) {
            // A size from the caller is kept, and only null is replaced. For example, an 800-dip
            // screen gets LEADERBOARD and a 360-dip screen gets BANNER.
            if (adSize == null) {
                adSize = screenDips > tabletMinWidth ? com.google.android.gms.ads.AdSize.LEADERBOARD : com.google.android.gms.ads.AdSize.BANNER;
            }
            bannerAd = new DfpBanner(context, tagId, adSize, isContentPage, contentUrl);
        } else if ("verve-dfp-mediation".equalsIgnoreCase(type)) {
            if (adSize == null) {
                adSize = screenDips > tabletMinWidth ? com.google.android.gms.ads.AdSize.LEADERBOARD : com.google.android.gms.ads.AdSize.BANNER;
            }
            // On this path isContentPage is not passed on, so the banner reports its views and
            // opens as "banner". The partner key becomes a custom-event keyword inside DfpBanner.
            String key = group != null ? group.partnerKey : "";

            bannerAd = new DfpBanner(context, tagId, adSize, key, contentUrl);
        } else {
            bannerAd = new AdMobBanner(tagId, context);
        }

        // Done before returning so the first loadAd, started by attachTo, can already use the
        // location.
        attachLocation(bannerAd);

        return bannerAd;
    }

}
