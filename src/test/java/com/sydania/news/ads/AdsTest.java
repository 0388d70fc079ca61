package com.sydania.news.ads;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.sydania.news.App;
import com.sydania.news.ads.banner.BorderAdUnit;
import com.sydania.news.ads.mediation.InterstitialAdManager;
import com.sydania.news.ads.splash.SplashAdManager;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.model.config.Advertising;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/** Ads on the bundled config, with the ad stand-ins giving no fill (App's third-party SDK start is left out). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdsTest {
    private Advertising advertising;
    private Activity activity;

    @Before
    public void setUp() {
        App.setAppContext(RuntimeEnvironment.getApplication());
        AppConfigManager.getInstance().initializeLocally();
        advertising = AppConfigManager.getInstance().getCurrentConfig().advertising;
        activity = Robolectric.setupActivity(Activity.class);
    }

    @Test
    public void picksGroupAndVideoAdByTheirSplits() {
        // The only network has a split of 100; the group is kept for the run.
        Advertising.AdNetwork group = AdSelector.pickAdGroup();
        assertEquals(advertising.getNetworks().get(0).adNetworkKey, group.adNetworkKey);
        assertSame(group, AdSelector.pickAdGroup());
        // The bundled video ad has a split of 0, so it is never picked; at 100 it always is.
        assertNull(AdSelector.pickAdItem());
        advertising.videoAds.get(0).adSplit = 100;
        assertSame(advertising.videoAds.get(0), AdSelector.pickAdItem());
    }

    @Test
    public void bannerSlotStaysEmptyWithoutFill() {
        BorderAdUnit unit = new BorderAdUnit(activity);
        unit.setAdBehavior(advertising);
        unit.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, unit.getChildCount());
        assertNull(unit.getBackground());
    }

    @Test
    public void interstitialLoadsAtTheConfiguredSwipeCount() throws Exception {
        InterstitialAdManager manager = InterstitialAdManager.getInstance(activity, advertising);
        java.lang.reflect.Field provider = InterstitialAdManager.class.getDeclaredField("provider");
        provider.setAccessible(true);
        for (int i = 1; i < advertising.interstitialAd.adFrequency; i++) {
            manager.onUserAction(activity, 0);
        }
        assertNull(provider.get(manager));
        manager.onUserAction(activity, 0);
        assertNotNull(provider.get(manager));
    }

    @Test
    public void splashCanBeDismissedWhenTheSplashAdFails() {
        advertising.splashAd = new Advertising.SplashAd();
        advertising.splashAd.triggerEvent = "cold-launch";
        SplashAdManager splash = SplashAdManager.getInstance(advertising);
        assertEquals(SplashAdManager.SplashAdType.VERVE, splash.showSplashAd(activity, true));
        assertFalse(splash.canDismissSplash(false));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.canDismissSplash(false));
    }
}
