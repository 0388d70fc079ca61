package com.sydania.news.ads;

import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.AppConfig;

import java.util.List;
import java.util.Random;

/**
 * Picks the ad network group, and the video ad, of the current config by their adSplit shares
 * (percent of runs). The group is picked once and kept for the app's run, so every placement uses
 * the same network.
 */
public final class AdSelector {

    private static final Random random = new Random();

    private static Advertising.AdNetwork adGroup;

    private AdSelector() {
    }

    /**
     * Null without advertising, or when the roll falls past the splits (they add up to less than 100).
     */
    public static synchronized Advertising.AdNetwork pickAdGroup() {
        Advertising advertising = getAdvertising();
        if (adGroup == null && advertising != null && advertising.getNetworks() != null) {
            List<Advertising.AdNetwork> networks = advertising.getNetworks();
            int roll = random.nextInt(100);
            for (Advertising.AdNetwork network : networks) {
                roll -= network.adSplit;
                if (roll < 0) {
                    adGroup = network;
                    break;
                }
            }
        }
        return advertising != null ? adGroup : null;
    }

    /**
     * Picked anew on each call, by the video ads' adSplit shares.
     */
    public static Advertising.VideoAd pickAdItem() {
        Advertising advertising = getAdvertising();
        if (advertising != null && advertising.videoAds != null) {
            int roll = random.nextInt(100);
            for (Advertising.VideoAd videoAd : advertising.videoAds) {
                roll -= videoAd.adSplit;
                if (roll < 0) {
                    return videoAd;
                }
            }
        }
        return null;
    }

    private static Advertising getAdvertising() {
        AppConfig config = AppConfigManager.getInstance().getCurrentConfig();
        return config != null ? config.advertising : null;
    }
}
