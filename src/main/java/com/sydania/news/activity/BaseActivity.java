/*
 * Base class for the app's screens, adding locale wrapping, a branded toolbar, a config-driven
 * banner ad, interstitial ads, fullscreen mode and a connectivity toast. Subclasses call
 * setBannerSuppressed and setAdTarget before setContentView, because setContentView inflates and
 * loads the banner using those values. setSupportActionBar stores the toolbar and applies
 * branding, and setupActionBar, hideActionBar and showActionBar rely on that toolbar. Subclasses
 * override getInterstitialPolicy to enable interstitials; the default never shows them. The banner
 * is resumed, paused and destroyed along with the activity lifecycle.
 */
package com.sydania.news.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.sydania.news.R;
import com.sydania.news.App;
import com.sydania.news.ads.FacebookAdManager;
import com.sydania.news.ads.banner.BorderAdUnit;
import com.sydania.news.ads.mediation.InterstitialAdManager;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.locale.LocaleManager;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.BrandCustomization;
import com.sydania.news.push.PushManager;
import com.sydania.news.push.PushProvider;
import com.sydania.news.util.ColorUtils;
import com.sydania.news.util.DeviceUtils;
import com.sydania.news.util.NetworkUtils;
import com.squareup.picasso.Picasso;

public abstract class BaseActivity extends AppCompatActivity
{
    /**
     * Any policy other than NO_INTERSTITIAL makes onCreate try an interstitial;
     * INTERSTITIAL_HAS_TAP_TRIGGER also reports a user action on the next resume.
     */
    protected enum InterstitialPolicy
    {
        NO_INTERSTITIAL,
        INTERSTITIALS_SWIPE_ONLY,
        INTERSTITIAL_HAS_TAP_TRIGGER
    }

    /**
     * Shows the no-network toast on a connectivity change only while the activity is between
     * onStart and onStop, so stopped activities stay silent.
     */
    private class ConnectivityReceiver extends BroadcastReceiver
    {

        public void onReceive(Context context, Intent intent)
        {
            if(started && !NetworkUtils.isConnected())
            {
                Toast.makeText(App.getAppContext(), R.string.frn_no_network, 0).show();
            }
        }
    }

    /**
     * Public so other code can read whether setFullscreen last turned fullscreen on; while it is
     * set, onConfigurationChanged skips banner orientation updates.
     */
    public boolean fullscreen;
    private Toolbar toolbar;
    private ImageView logoView;
    private BorderAdUnit bannerAdUnit;
    private Advertising.AdTarget adTarget;
    private String adContentUrl;
    private ConnectivityReceiver connectivityReceiver;
    protected InterstitialAdManager interstitialAd;
    /**
     * Starts true so the first showPendingInterstitial call shows an interstitial; later calls do
     * nothing.
     */
    private boolean pendingInterstitial;
    /**
     * Read only in setContentView, so it must be set before the layout is inflated.
     */
    private boolean bannerSuppressed;
    private boolean started;
    /**
     * Lets onStart skip the banner reload the first time, since setContentView has already loaded
     * it.
     */
    private boolean firstStart;
    /**
     * Last visibility chosen through setBannerVisible; setFullscreen uses it to restore the banner
     * when leaving fullscreen.
     */
    private int bannerVisibility;
    /**
     * Set by showInterstitial under the tap-trigger policy and cleared once the next onResume has
     * reported the action.
     */
    private boolean showInterstitialOnResume;

    public BaseActivity()
    {
        fullscreen = false;
        connectivityReceiver = null;
        pendingInterstitial = true;
        bannerSuppressed = false;
        started = false;
        firstStart = true;
        bannerVisibility = View.GONE;
        showInterstitialOnResume = false;
    }

    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(LocaleManager.ContextLocaleHelper.wrap(base));
    }

    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // The banner is inflated only when it is not suppressed, the layout has the
        // frn_banner_ad_stub stub and the configuration has a banner ad; a layout without the stub
        // gets no banner.
        if(!bannerSuppressed)
        {
            ViewStub stub = (ViewStub)findViewById(R.id.frn_banner_ad_stub);
            if(stub != null)
            {
                Advertising adDetails = AppConfigManager.getInstance().getCurrentConfig().advertising;
                if(adDetails != null && adDetails.hasBannerAd())
                {
                    stub.setLayoutResource(R.layout.frn_view_banner_ad);
                    bannerAdUnit = (BorderAdUnit)stub.inflate();
                }
            }
            if(bannerAdUnit != null)
            {
                // updateBannerBehavior sets bannerAdUnit to null when there is no advertising
                // config, hence the second null check.
                updateBannerBehavior();
                if(bannerAdUnit != null)
                {
                    bannerAdUnit.setAdTarget(adTarget);
                    bannerAdUnit.setAdContentUrl(adContentUrl);
                    bannerAdUnit.loadAd();
                    setBannerVisible(true);
                }
            }
        }
    }

    public void setSupportActionBar(Toolbar toolbar)
    {
        super.setSupportActionBar(toolbar);
        this.toolbar = toolbar;
        applyConfigBranding();
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(connectivityReceiver == null)
        {
            connectivityReceiver = new ConnectivityReceiver();
            // Registered once per instance and unregistered in onDestroy.
            registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
        // StoryActivity is excluded here even when its policy asks for interstitials.
        if(getInterstitialPolicy() != InterstitialPolicy.NO_INTERSTITIAL && !(this instanceof StoryActivity))
            showInterstitial();
    }

    protected void onStart()
    {
        super.onStart();
        started = true;
        // For example, after returning from another activity, the second onStart reloads the
        // banner with the current target and URL.
        if(!firstStart)
            reloadBannerAd();
        else
            firstStart = false;
    }

    protected void onResume()
    {
        super.onResume();
        if(logoView != null)
            loadLogo(logoView);
        if(bannerAdUnit != null)
            bannerAdUnit.resumeAd();
        // Under the tap-trigger policy, the first resume after an interstitial reports a user
        // action to the manager; interstitialAd is always assigned whenever this flag is true.
        if(getInterstitialPolicy() != InterstitialPolicy.NO_INTERSTITIAL && showInterstitialOnResume)
        {
            interstitialAd.onUserAction(this, 1);
            showInterstitialOnResume = false;
        }
        // Facebook ads are activated for the resumed activity and deactivated again in onPause.
        FacebookAdManager.getInstance().activate(this);
    }

    protected void onPause()
    {
        super.onPause();
        if(bannerAdUnit != null)
            bannerAdUnit.pauseAd();
        FacebookAdManager.getInstance().deactivate(this);
    }

    protected void onStop()
    {
        super.onStop();
        started = false;
    }

    protected void onDestroy()
    {
        super.onDestroy();
        if(bannerAdUnit != null)
            bannerAdUnit.destroyAd();
        if(connectivityReceiver != null)
        {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if(logoView != null)
            loadLogo(logoView);
        // In fullscreen the banner keeps its previous orientation.
        if(bannerAdUnit != null && !fullscreen)
            bannerAdUnit.setOrientation(getResources().getConfiguration().orientation);
    }
    
    protected void setBannerSuppressed(boolean bannerSuppressed)
    {
        this.bannerSuppressed = bannerSuppressed;
    }

    protected InterstitialPolicy getInterstitialPolicy()
    {
        return InterstitialPolicy.NO_INTERSTITIAL;
    }

    /**
     * Needs setSupportActionBar to have been called first; the navigation and overflow icons are
     * tinted with the brand foreground color.
     */
    protected void setupActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        BrandCustomization brandCustomization = AppConfigManager.getInstance().getCurrentConfig().brandCustomization;
        if(brandCustomization != null)
        {
            int fg = brandCustomization.foregroundColor;
            toolbar.getNavigationIcon().setColorFilter(fg, PorterDuff.Mode.MULTIPLY);
            toolbar.getOverflowIcon().setColorFilter(fg, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * A null or empty title hides the title instead of setting it.
     */
    protected void setActionBarTitle(String title)
    {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
            if(!TextUtils.isEmpty(title))
                actionBar.setTitle(title);
            else
                actionBar.setDisplayShowTitleEnabled(false);
    }

    protected void loadLogo(ImageView iv)
    {
        // The view is remembered so onResume and onConfigurationChanged can load the logo again.
        logoView = iv;
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
            actionBar.setDisplayShowTitleEnabled(false);
        Drawable defaultlogo = getResources().getDrawable(R.drawable.client_logo);
        if(AppConfigManager.getInstance().hasRegions())
        {
            String logoUrl = AppConfigManager.getInstance().getSelectedRegion().logoUrl;
            // A region's logo URL goes to Picasso.with(this) with the bundled logo as the default drawable;
            // without one the bundled logo is shown directly.
            if(!TextUtils.isEmpty(logoUrl))
                Picasso.with(this).load(logoUrl).placeholder(defaultlogo).into(iv);
            else
                iv.setImageDrawable(defaultlogo);
        } else
        {
            iv.setImageDrawable(defaultlogo);
        }
    }

    /**
     * Reuses the stored target and URL, so call setAdTarget or setAdTargetAndUrl first to change
     * them.
     */
    protected void reloadBannerAd()
    {
        if(bannerAdUnit != null)
        {
            bannerAdUnit.setAdTarget(adTarget);
            bannerAdUnit.setAdContentUrl(adContentUrl);
            bannerAdUnit.loadAd();
        }
    }

    /**
     * Hiding also pauses the ad and showing resumes it; the choice is recorded in bannerVisibility
     * for setFullscreen.
     */
    protected void setBannerVisible(boolean visible)
    {
        if(bannerAdUnit != null)
            if(visible)
            {
                bannerAdUnit.resumeAd();
                bannerAdUnit.setVisibility(View.VISIBLE);
                bannerVisibility = View.VISIBLE;
            } else
            {
                bannerAdUnit.pauseAd();
                bannerAdUnit.setVisibility(View.GONE);
                bannerVisibility = View.GONE;
            }
    }

    /**
     * Clears any content URL set before.
     */
    protected void setAdTarget(Advertising.AdTarget target)
    {
        setAdTargetAndUrl(target, null);
    }

    protected void setAdTargetAndUrl(Advertising.AdTarget target, String contentUrl)
    {
        adTarget = target;
        adContentUrl = contentUrl;
    }

    /**
     * Shows at most one interstitial through this path during the activity's life.
     */
    protected void showPendingInterstitial()
    {
        if(pendingInterstitial)
        {
            pendingInterstitial = false;
            showInterstitial();
        }
    }

    /**
     * Applies the advertising behavior and the current orientation to the banner; with no
     * advertising config, the banner reference is dropped so later calls skip it.
     */
    private void updateBannerBehavior()
    {
        Advertising adDetails = AppConfigManager.getInstance().getCurrentConfig().advertising;
        if(adDetails != null)
        {
            bannerAdUnit.setAdBehavior(adDetails);
            bannerAdUnit.setOrientation(getResources().getConfiguration().orientation);
        } else
        {
            bannerAdUnit = null;
        }
    }

    /**
     * Does nothing when the configuration has no interstitial ad; otherwise the shared manager is
     * fetched with the base context and shown with the current content URL.
     */
    private void showInterstitial()
    {
        Advertising adDetails = AppConfigManager.getInstance().getCurrentConfig().advertising;
        if(adDetails != null && adDetails.hasInterstitialAd())
        {
            interstitialAd = InterstitialAdManager.getInstance(getBaseContext(), adDetails);
            interstitialAd.showAd(this, adContentUrl);
            if(getInterstitialPolicy() == InterstitialPolicy.INTERSTITIAL_HAS_TAP_TRIGGER)
                showInterstitialOnResume = true;
        }
    }

    /**
     * True only when the configuration uses Urban Airship and the push provider passes both checks
     * below.
     */
    protected boolean hasUrbanAirshipPush()
    {
        AppConfig config = AppConfigManager.getInstance().getCurrentConfig();
        if(config != null && config.usesUrbanAirship())
        {
            PushProvider provider = PushManager.getInstance(this).getProvider();
            if(provider != null && provider.getDeviceToken().equals("urbanAirship") && provider.isChannelEnabled())
                return true;
        }
        return false;
    }

    public View getBannerView()
    {
        return bannerAdUnit;
    }

    /**
     * Entering fullscreen adds the fullscreen and keep-screen-on flags and hides the action bar;
     * leaving clears both flags and shows the bar again. Both paths need the toolbar to be set.
     */
    public void setFullscreen(boolean enabled)
    {
        Window window = getWindow();
        if(enabled)
        {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags = attrs.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attrs.flags = attrs.flags | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            window.setAttributes(attrs);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            fullscreen = true;
            hideActionBar();
        } else
        {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags = attrs.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attrs.flags = attrs.flags & ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            window.setAttributes(attrs);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            fullscreen = false;
            showActionBar();
        }
        // bannerVisibility is not changed here, so leaving fullscreen restores whatever
        // setBannerVisible last chose, while entering fullscreen hides the banner either way.
        int vis = enabled ? View.GONE : View.VISIBLE;
        // The banner is visible only if it was visible before and fullscreen is off.
        int bannerVis = bannerVisibility != View.VISIBLE || vis != View.VISIBLE ? View.GONE : View.VISIBLE;
        if(bannerAdUnit != null)
            bannerAdUnit.setVisibility(bannerVis);
    }

    protected void hideActionBar()
    {
        toolbar.setVisibility(View.GONE);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
            actionBar.hide();
    }

    protected void showActionBar()
    {
        toolbar.setVisibility(View.VISIBLE);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
            actionBar.show();
    }

    /**
     * Uses the current configuration; applyBranding can also take another config, as
     * ClosingSettingActivity does.
     */
    protected void applyConfigBranding()
    {
        applyBranding(AppConfigManager.getInstance().getCurrentConfig());
    }

    protected void applyBranding(AppConfig config)
    {
        // config must not be null.
        BrandCustomization brandCustomization = config.brandCustomization;
        if(brandCustomization != null)
        {
            Integer backgroundColor = brandCustomization.backgroundColor;
            if(toolbar != null)
            {
                toolbar.setBackgroundColor(backgroundColor);
                toolbar.setTitleTextColor(brandCustomization.foregroundColor);
            }
            if(DeviceUtils.isLollipopOrLater())
            {
                Window window = getWindow();
                // setStatusBarColor needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS to take effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // The status bar gets the background color passed through ColorUtils.darken.
                window.setStatusBarColor(ColorUtils.darken(backgroundColor.intValue(), 0.8F));
                // The recents-screen task entry takes the brand background color, with no label or
                // icon.
                ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(null, null, backgroundColor.intValue());
                setTaskDescription(taskDescription);
            }
        }
    }
}
