/*
 * Covers ad selection, the banner slot, interstitial timing, the splash fallback and native ad
 * binding, all driven by the bundled config's advertising section. Each test reloads the config
 * and starts a plain Activity to hand to the ad code. InterstitialAdManager and SplashAdManager
 * come from getInstance, so state left by earlier tests carries over. The interstitial test resets
 * its swipe count through reflection before counting.
 */
package com.sydania.news.ads;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sydania.news.R;
import com.sydania.news.activity.FranklyNewsActivity;
import com.sydania.news.ads.mediation.InterstitialAdManager;
import com.sydania.news.ads.splash.SplashAdManager;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.widget.nativead.NativeAdViewHolder;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Ads on the bundled config, with the ad stand-ins giving no fill. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Advertising advertising;
    private Activity activity;

    @Before
    public void setUp() {
        AppConfigManager.getInstance().initializeLocally();
        advertising = AppConfigManager.getInstance().getCurrentConfig().advertising;
        activity = Robolectric.setupActivity(Activity.class);
    }

    @Test
    public void picksGroupAndVideoAdByTheirSplits() {
        // The only network has a split of 100; the group is kept for the run.
        Advertising.AdNetwork group = AdSelector.pickAdGroup();
        assertEquals(advertising.getNetworks().get(0).adNetworkKey, group.adNetworkKey);
        // The second call returning the same object shows the group is picked once and then
        // reused.
        assertSame(group, AdSelector.pickAdGroup());
        // The bundled video ad has a split of 100, so it is always picked; at 0 it never is.
        assertSame(advertising.videoAds.get(0), AdSelector.pickAdItem());
        // This changes the loaded config in place; setUp calls initializeLocally again before the
        // next test.
        advertising.videoAds.get(0).adSplit = 0;
        assertNull(AdSelector.pickAdItem());
    }

    @Test
    public void bannerSlotStaysEmptyWithoutFill() {
        // The home screen fills its banner stub and loads a banner, which gets no fill.
        ViewGroup banner = (ViewGroup) Robolectric.setupActivity(FranklyNewsActivity.class).getBannerView();
        // Idling delivers the failed banner load, after which the slot must have no child and no
        // background.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, banner.getChildCount());
        assertNull(banner.getBackground());
    }

    @Test
    public void interstitialLoadsAtTheConfiguredSwipeCount() throws Exception {
        InterstitialAdManager manager = InterstitialAdManager.getInstance(activity, advertising);
        // The manager is app-wide: earlier tests' swipes are counted in it.
        java.lang.reflect.Field swipes = InterstitialAdManager.class.getDeclaredField("swipeCount");
        swipes.setAccessible(true);
        // The private swipe count is reset through reflection so the count below starts from zero.
        swipes.setInt(manager, 0);
        java.lang.reflect.Field provider = InterstitialAdManager.class.getDeclaredField("provider");
        provider.setAccessible(true);
        // The app may have preloaded one ad already; a new load replaces the provider.
        Object before = provider.get(manager);
        // Makes adFrequency − 1 actions, which must leave the provider unchanged; the next action
        // loads a new one. With a frequency of 5, four actions keep the same provider and the
        // fifth replaces it.
        for (int i = 1; i < advertising.interstitialAd.adFrequency; i++) {
            manager.onUserAction(activity, 0);
        }
        assertSame(before, provider.get(manager));
        manager.onUserAction(activity, 0);
        assertNotSame(before, provider.get(manager));
    }

    @Test
    public void splashCanBeDismissedWhenTheSplashAdFails() {
        SplashAdManager splash = SplashAdManager.getInstance(advertising);
        // The splash cannot be dismissed until the failed splash load is delivered by idling the
        // main looper.
        assertEquals(SplashAdManager.SplashAdType.VERVE, splash.showSplashAd(activity, true));
        assertFalse(splash.canDismissSplash(false));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.canDismissSplash(false));
    }

    @Test
    public void installAdWithoutAnIconIsShownInItsInstallLayout() {
        NativeAdViewHolder row = new NativeAdViewHolder(activity.getLayoutInflater().inflate(R.layout.frn_list_item_native_ad, null));
        // An ad with a null icon and no images, but with a price, a store and a star rating set.
        row.bindUnifiedAd(new UnifiedNativeAd() {
            @Override public String getHeadline() { return "Weather radar app"; }
            @Override public String getBody() { return null; }
            @Override public String getCallToAction() { return "Install"; }
            @Override public NativeAd.Image getIcon() { return null; }
            @Override public List<NativeAd.Image> getImages() { return Collections.emptyList(); }
            @Override public String getPrice() { return "Free"; }
            @Override public Double getStarRating() { return 4.5; }
            @Override public String getStore() { return "Play Store"; }
            public void destroy() { }
        });
        // The install layout must be the one shown for this ad, even though it has no icon.
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.frn_layout_native_install_ad).getVisibility());
    }
}
