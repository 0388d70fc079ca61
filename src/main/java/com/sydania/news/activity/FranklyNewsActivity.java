/*
 * Runs the main news screen: a toolbar with a weather widget, a live-stream icon and a logo, a
 * navigation drawer, and a tab strip over a ViewPager whose pages come from the current app
 * config's sections. setupPages reads the config, applies branding and ads, fills the drawer and
 * builds a new SectionPagerAdapter; it runs from onCreate when online, from the network-error
 * retry, and on region selection. Between onStart and onStop, local broadcast receivers and the
 * location manager are attached, and a live-stream check reschedules itself every 30 seconds. Page
 * changes drive analytics, the drawer highlight, interstitial triggers and banner ad targeting
 * through showSection.
 */
package com.sydania.news.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sydania.news.R;
import com.sydania.news.App;
import com.sydania.news.NavigationMenuView;
import com.sydania.news.NavigationMenuView.MenuItem2;
import com.sydania.news.ads.mediation.InterstitialAdManager;
import com.sydania.news.analytics.AnalyticsManager;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.feed.FeedFetcher;
import com.sydania.news.fragment.ClosingListFragment;
import com.sydania.news.fragment.MultiLayoutStoryListFragment;
import com.sydania.news.fragment.StoryListFragment;
import com.sydania.news.fragment.WeatherFragment;
import com.sydania.news.location.GooglePlayLocationManager;
import com.sydania.news.model.LiveStream;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.BrandCustomization;
import com.sydania.news.model.config.NavigationItem;
import com.sydania.news.model.config.Region;
import com.sydania.news.model.config.Section;
import com.sydania.news.push.PushManager;
import com.sydania.news.push.SevereWeatherPushHelper;
import com.sydania.news.route.DeepLinkRouter;
import com.sydania.news.util.ColorUtils;
import com.sydania.news.util.DeviceUtils;
import com.sydania.news.util.NetworkUtils;
import com.sydania.news.util.ShortcutUtils;
import com.sydania.news.weather.WeatherWidgetController;
import com.sydania.news.widget.CustomTextView;
import com.sydania.news.widget.FixedViewPager;
import com.sydania.news.widget.FranklyVideoView;
import com.urbanairship.UAirship;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class FranklyNewsActivity extends BaseActivity {

    private static final String TAG = FranklyNewsActivity.class.getSimpleName();
    /**
     * Fifteen minutes in milliseconds (1000 * 60 * 15 = 900000); onStart calls
     * subscribeForLocation at most once per this interval for one activity instance.
     */
    private static final long MINIMUM_PUSH_REGISTRATION_INTERVAL = 1000 * 60 * 15;

    private List<Section> sections;
    /**
     * Time of the last location subscription; starting at 0 means the first eligible onStart
     * always passes the interval check, since the current time is far above 900000.
     */
    private long lastPushRegisterTime = 0;
    /**
     * Set by filterNavigationSections to the section whose isHomepage is true (the last one, if
     * several); filterPagerSections puts it at pager index 0 when it has includeInPager.
     */
    private Section weatherSection = null;
    /**
     * Becomes true only at the end of a setupPages run that found a config; reportCurrentPage
     * stays silent before then, when pagerAdapter may still be null.
     */
    private boolean pagerReady = false;
    /**
     * Index of the last selected page, set by PageChangeListener; back handling and analytics
     * treat 0 as the home page.
     */
    private int currentPageIndex = 0;
    private DrawerLayout drawerLayout;
    private NavigationMenuView navigationMenu;
    private Toolbar toolbar;
    private ImageView weatherIcon;
    private CustomTextView weatherTemperature;
    private ImageView liveImage;
    /**
     * Created with the constructing thread's looper; it both delays the live refresh and carries
     * icon updates back from the worker thread in updateLiveButton.
     */
    private Handler handler = new Handler();
    /**
     * One shared Runnable, so removeCallbacks in cancelLiveRefresh can match the pending callback
     * by identity.
     */
    private RefreshLiveTask liveRefreshTask = new RefreshLiveTask();
    private ImageView logoImage;

    /**
     * The action check matches the filter registered in onStart; a broadcast without the extra
     * sets the inbox count to 0.
     */
    private BroadcastReceiver unreadCountReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("push.UPDATE_UNREAD_COUNT".equals(action)) {
                int unreadCount = intent.getIntExtra("unread_count", 0);
                updateInboxCount(unreadCount);
            }
        }
    };

    /**
     * Any broadcast on "broadcast_update_weather" leads to a non-forced refresh of the toolbar
     * weather widget.
     */
    private final BroadcastReceiver weatherUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshWeather(false);
        }
    };
    private SectionPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private FixedViewPager viewPager;

    private boolean pendingPageRestore;
    /**
     * Set in onSectionSelected before switching pages, and cleared by onPageSelected once it
     * reaches a page whose tab has text.
     */
    private boolean navigatingToSection;

    /**
     * Clears NEW_TASK and adds CLEAR_TOP with SINGLE_TOP, so an instance already in the task is
     * brought to the front and gets the intent through onNewIntent instead of a second copy being
     * created.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, FranklyNewsActivity.class);
        intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frn_activity_frankly_news);

        toolbar = (Toolbar) findViewById(R.id.frn_toolbar);
        setSupportActionBar(toolbar);

        weatherIcon = (ImageView) findViewById(R.id.frn_weather_icon);
        weatherTemperature = (CustomTextView) findViewById(R.id.frn_weather_temperature);

        viewPager = (FixedViewPager) findViewById(R.id.frn_container);
        // The page margin and its drawable draw a divider between neighbouring pages while the
        // user swipes.
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.frn_category_divider_width));
        viewPager.setPageMarginDrawable(R.color.frn_category_divider);

        viewPager.addOnPageChangeListener(new PageChangeListener());

        tabLayout = (TabLayout) findViewById(R.id.frn_tabs);
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);

        liveImage = (ImageView) findViewById(R.id.frn_image_live);
        logoImage = (ImageView) findViewById(R.id.frn_image_logo);
        loadLogo(logoImage);

        drawerLayout = (DrawerLayout) findViewById(R.id.frn_drawer_layout);
        // The toggle ties the toolbar's navigation icon to the drawer; syncState after adding the
        // listener makes the icon match the drawer's starting state. Each drawer opening is
        // reported to analytics as the main menu screen.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.frn_navigation_drawer_open,
                R.string.frn_navigation_drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                AnalyticsManager.INSTANCE.trackMainMenuScreen();
            }
        };

        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        navigationMenu = (NavigationMenuView) findViewById(R.id.frn_nav_view);
        // Drawer callbacks lead back into the activity. resolveSectionIndex reads pagerAdapter, so
        // it relies on setupPages having built the adapter; opening a section only changes banner
        // ad targeting.
        navigationMenu.setEventListener(new NavigationMenuView.Listener() {

            @Override
            public void onSectionOpened(Section section) {
                showSection(section);
            }

            @Override
            public int resolveSectionIndex(Section section) {
                // Gives the section's index in the pager list, -1 when it is not a pager page, or
                // POSITION_NONE when the adapter has no list.
                return pagerAdapter.getItemPosition(section);
            }

            @Override
            public void onMenuRefresh() {
                drawerLayout.closeDrawer(GravityCompat.START);
            }

            // Rebuilds only the drawer list from the current config; the pager and its adapter are
            // left as they are.
            @Override
            public void onRegionsCollapsed() {
                AppConfig config = AppConfigManager.getInstance().getCurrentConfig();
                sections = config.sections;
                List<Section> navigationSections = filterNavigationSections(config, sections);
                populateNavigation(config, navigationSections);
            }

            @Override
            public void onRegionSelected(Region region) {
                // Picking a region rebuilds pages from the config that is now current, clears and
                // then force-refreshes the weather widget, checks the live stream again and
                // reloads the logo.
                setupPages();
                showInterstitial();
                refreshWeather(true);
                updateLiveButton();
                loadLogo(logoImage);
            }

            @Override
            public void onSectionIndexChanged(int newIndex) {
                viewPager.setCurrentItem(newIndex);
            }
        });

        // Offline, the pager is not built and a non-cancelable dialog appears; pagerReady stays
        // false until the retry builds the pages.
        if (NetworkUtils.isConnected()) {
            setupPages();
        } else {
            showNetworkError();
        }

        ShortcutUtils.publishShortcuts(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation changes the toolbar width, so the logo is placed again after the toolbar's
        // next layout.
        observeToolbarLayout();
    }

    /**
     * Adds a one-shot layout listener: on the next toolbar layout it removes itself, records the
     * toolbar width and start inset, and posts positionLogo to the main looper so the layout
     * params change after the current layout pass rather than inside it.
     */
    private void observeToolbarLayout() {
        toolbar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                toolbar.removeOnLayoutChangeListener(this);
                final float width = right - left;
                final float startInset = toolbar.getContentInsetStartWithNavigation();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        positionLogo(liveImage.getVisibility() == View.VISIBLE, width, startInset);
                    }
                });
            }
        });
    }

    @Override
    protected InterstitialPolicy getInterstitialPolicy() {
        return InterstitialPolicy.INTERSTITIALS_SWIPE_ONLY;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // With SINGLE_TOP from createIntent, a relaunch lands here; setIntent makes
        // handlePushIntent read this new intent instead of the one that started the activity.
        setIntent(intent);
        handlePushIntent();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Handles the launch intent once creation is done; later intents come through onNewIntent.
        handlePushIntent();
    }

    /**
     * Acts only on intents flagged "push_intent". Regular pushes go to the deep-link router with
     * their route and URL. Other pushes are handled here only when no "com.urbanairship.actions"
     * extra is present: the URL comes from PushManager, else from the data of a VIEW intent, else
     * from "story_url", and a non-empty result opens StoryActivity.
     */
    private void handlePushIntent() {
        Intent intent = getIntent();
        if (intent.getBooleanExtra("push_intent", false)) {
            String pushType = intent.getStringExtra("push_type");
            if (pushType.equals("push_type_regular")) {
                String deeplink = intent.getStringExtra("navigation_route");
                String url = intent.getStringExtra("url");
                DeepLinkRouter.INSTANCE.openRoute(this, deeplink, null, url);
            } else if (TextUtils.isEmpty(intent.getStringExtra("com.urbanairship.actions"))) {
                String pushUrl = PushManager.getUrlFromIntent(intent);
                if (pushUrl == null && Intent.ACTION_VIEW.equals(intent.getAction())) {
                    pushUrl = intent.getDataString();
                }
                if (pushUrl == null) {
                    pushUrl = intent.getStringExtra("story_url");
                }
                if (!TextUtils.isEmpty(pushUrl)) {
                    startActivity(StoryActivity.createIntentForUrl(this, pushUrl));
                }
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both receivers are registered only between onStart and onStop, where they are
        // unregistered again.
        LocalBroadcastManager.getInstance(this).registerReceiver(unreadCountReceiver,
                new IntentFilter("push.UPDATE_UNREAD_COUNT"));
        LocalBroadcastManager.getInstance(this).registerReceiver(weatherUpdateReceiver,
                new IntentFilter("broadcast_update_weather"));
        GooglePlayLocationManager.getInstance().connect(this);
        // The call on UAirship gets true when location permission is held and false otherwise, and
        // the subscription below is throttled.
        if (hasUrbanAirshipPush() && UAirship.j()) {
            if (GooglePlayLocationManager.hasLocationPermission()) {
                UAirship.a().r().c(true);
            } else {
                UAirship.a().r().c(false);
            }
            // Example: restarting ten minutes after the last subscription gives 600000 < 900000,
            // so nothing is sent; after twenty minutes it subscribes again and stores the new
            // time.
            long now = System.currentTimeMillis();
            if (now - lastPushRegisterTime >= MINIMUM_PUSH_REGISTRATION_INTERVAL) {
                SevereWeatherPushHelper.subscribeForLocation();
                lastPushRegisterTime = now;
            }
        }
        // Reports the page again on each start, restarts the live-stream cycle that onStop
        // cancelled, and queues a logo placement for the next toolbar layout.
        reportCurrentPage();
        updateLiveButton();
        observeToolbarLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Receivers are off while the activity is stopped, so the unread count is read straight
        // from PushManager on each resume instead of waiting for a broadcast.
        refreshWeather(false);
        PushManager pushManager = PushManager.getInstance(this);
        if (pushManager.isSubscribed()) {
            updateInboxCount(pushManager.getUnreadCount());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(unreadCountReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(weatherUpdateReceiver);
        GooglePlayLocationManager.getInstance().disconnect(this);
        // Removes the pending live refresh so no stream check runs while the screen is not
        // visible.
        cancelLiveRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.setReady(false);
        AnalyticsManager.INSTANCE.dispatchLocalHits();
        // Cancels before dropping the reference, since removeCallbacks needs the same Runnable
        // instance that was posted.
        cancelLiveRefresh();
        liveRefreshTask = null;
    }

    @Override
    public void onBackPressed() {
        // Back runs in order: close an open drawer, else pop a fragment back-stack entry, else go
        // to page 0 when the category pager is shown and another page is current, else default
        // back. Example: on page 3 with an empty back stack, one press goes to page 0 and a second
        // leaves.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (!getSupportFragmentManager().popBackStackImmediate()) {
            AppConfig currentConfig = AppConfigManager.getInstance().getCurrentConfig();
            if ((currentConfig.brandCustomization == null || currentConfig.brandCustomization.showCategoryPager) && currentPageIndex != 0) {
                viewPager.setCurrentItem(0);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The location manager handles the result first; the default handling runs only when it
        // returns false.
        if (!GooglePlayLocationManager.getInstance().onActivityResult(requestCode, resultCode,
                data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Same order as onActivityResult: the location manager sees permission results first.
        if (!GooglePlayLocationManager.getInstance().onRequestPermissionsResult(requestCode,
                permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * A null brandCustomization counts as showing the pager; when showCategoryPager is false the
     * tabs are hidden and swiping is off, though the pager keeps its pages.
     */
    protected void updateBannerBehavior() {
        super.applyConfigBranding();

        AppConfig config = AppConfigManager.getInstance().getCurrentConfig();
        boolean showPage = config.brandCustomization == null || config.brandCustomization.showCategoryPager;
        tabLayout.setVisibility(showPage ? View.VISIBLE : View.GONE);
        viewPager.setPagingEnabled(showPage);

        BrandCustomization brandingColors = config.brandCustomization;
        if (brandingColors != null) {
            int bgColor = brandingColors.backgroundColor;
            int fgColor = brandingColors.foregroundColor;

            ColorStateList fgColorStateList = ColorUtils.getStateColorList(fgColor);
            // Unselected tabs use the foreground color with its alpha scaled by 0.7; the selected
            // tab uses it unchanged.
            tabLayout.setTabTextColors(
                    ColorUtils.scaleAlpha(fgColor, 0.7F),
                    fgColor
            );

            tabLayout.setBackgroundColor(bgColor);
            toolbar.setBackgroundColor(bgColor);
            navigationMenu.setBackgroundColor(bgColor);
            navigationMenu.setItemTextColor(fgColorStateList);
            navigationMenu.setItemIconTintList(fgColorStateList);
            weatherTemperature.setTextColor(fgColor);
            // MULTIPLY multiplies the drawer toggle icon's pixels by the foreground color, tinting
            // it to match the tab text.
            toolbar.getNavigationIcon().setColorFilter(fgColor, PorterDuff.Mode.MULTIPLY);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The toolbar shows the logo image, so the text title is turned off.
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Only a config whose advertising has an interstitial sets interstitialAd; showAd is then
     * called at once, on every setupPages run (launch, network retry and region change).
     */
    private void initAds() {
        AppConfig currentConfig = AppConfigManager.getInstance().getCurrentConfig();
        Advertising advertising = currentConfig.advertising;
        if (advertising != null && advertising.hasInterstitialAd()) {
            interstitialAd = InterstitialAdManager.getInstance(getBaseContext(), currentConfig.advertising);
            interstitialAd.showAd(this, null);
        }
    }

    private void showSection(Section section) {
        Advertising advertising = AppConfigManager.getInstance().getCurrentConfig().advertising;
        if (advertising != null) {
            if (section == weatherSection) {
                if (weatherSection != null) {
                    section = weatherSection;
                } else {
                    section = new Section(advertising.adTargets);
                }
            } else if (section == null) {
                section = new Section(advertising.adTargets);
            }

            if (!section.shouldShowAds()) {
                setBannerVisible(false);
            } else {
                setBannerVisible(true);
                setAdTarget(section.getFirstAdTarget());
                reloadBannerAd();
            }
        }
    }

    /**
     * A null config returns early and leaves pagerReady as it was. filterNavigationSections must
     * run before filterPagerSections, because it sets weatherSection, which the pager list places
     * at index 0. Each run replaces the adapter, the tabs are rebuilt from its page titles, and
     * the banner is aimed at the home section.
     */
    private void setupPages() {
        AppConfig config = AppConfigManager.getInstance().getCurrentConfig();
        if (config == null) {
            return;
        }

        sections = config.sections;

        updateBannerBehavior();
        initAds();

        List<Section> navigationSections = filterNavigationSections(config, sections);

        populateNavigation(config, navigationSections);

        List<Section> pagerSections = filterPagerSections(config, sections);

        pagerAdapter = new SectionPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setSections(pagerSections);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);

        showSection(weatherSection);
        pagerReady = true;
    }

    /**
     * Builds the drawer list in config order, testing each section against rules in turn: the
     * homepage is always added and remembered, breaking sections only with includeInPager, feed or
     * browser sections as below, closings always, and weather only when the config has weather.
     */
    private List<Section> filterNavigationSections(AppConfig config, List<Section> sections) {
        List<Section> navigationSections = new ArrayList<>();
        for (Section item : sections) {
            if (item.isHomepage()) {
                weatherSection = item;
                navigationSections.add(item);
                continue;
            }

            if (item.isBreaking()) {
                if (item.isBreaking() && item.includeInPager) {
                    navigationSections.add(item);
                }
                continue;
            }

            // && binds tighter than ||, so a section that opens an internal or external browser is
            // added even with no feeds; feed sections need a feed URL, includeInPager and a layout
            // other than categoryCarousel.
            if (item.feeds != null && item.feeds.size() > 0 && item.hasFeedUrl() && item.includeInPager
                    && !StringUtils.equalsIgnoreCase(item.layoutType, "categoryCarousel")
                    || item.opensInternalBrowser() || item.opensExternalBrowser()) {
                navigationSections.add(item);
                continue;
            }

            if (item.isClosings()) {
                navigationSections.add(item);
                continue;
            }

            if (item.isWeather() && config.hasWeather()) {
                navigationSections.add(item);
            }
        }
        return navigationSections;
    }

    /**
     * Feed sections, closings and weather (when the config has weather) each need includeInPager;
     * weatherSection is then put first. Example: Home without feeds, News with a feed URL and
     * Closings, all included, gives [News, Closings] from the loop and [Home, News, Closings] at
     * the end.
     */
    private List<Section> filterPagerSections(AppConfig config, List<Section> sections) {
        List<Section> pagerSections = new ArrayList<>();
        for (Section item : sections) {
            if (item.feeds != null && item.feeds.size() > 0 && item.hasFeedUrl() && item.includeInPager) {
                pagerSections.add(item);
            } else if (item.isClosings() || (item.isWeather() && config.hasWeather())) {
                if (!item.includeInPager) {
                    continue;
                }
                pagerSections.add(item);
            }
        }
        if (weatherSection != null && weatherSection.includeInPager) {
            pagerSections.add(0, weatherSection);
        }
        return pagerSections;
    }

    /**
     * Fills the drawer in this order: optional search, divider, optional inbox with its divider,
     * optional weather, traffic and radar, divider, optional region picker, one entry per given
     * section, divider, settings. One divider instance is reused for every divider entry.
     */
    private void populateNavigation(AppConfig config, List<Section> sections) {
        if (config != null) {
            ArrayList<MenuItem2> navItems = new ArrayList<>();
            if (config.hasSearch()) {
                navItems.add(new MenuItem2(getString(R.string.frn_search),
                        R.drawable.frn_ic_search, 3));
            }

            MenuItem2 divider = new MenuItem2("", 0, 1);
            navItems.add(divider);

            boolean pushSubscribed = config.pushBehavior != null && config.pushBehavior.isInboxShown();
            if (pushSubscribed) {
                navItems.add(new MenuItem2(getString(R.string.frn_inbox), 0, 5));
                navItems.add(divider);
            }

            if (config.hasWeather()) {
                navItems.add(new MenuItem2(getString(R.string.frn_weather), 0, 3));
            }

            if (config.hasTrafficMap()) {
                navItems.add(new MenuItem2(getString(R.string.frn_traffic), 0, 3));
            }

            if (config.hasWeatherConfigured()) {
                navItems.add(new MenuItem2(getString(R.string.frn_radar), 0, 3));
            }

            navItems.add(divider);

            // Stays -1 when there are no regions; otherwise the picker's index, for example 4
            // after search, divider, weather and divider.
            int regionIndex = -1;
            List<Region> regions = AppConfigManager.getInstance().getRegions();
            if (regions != null && !regions.isEmpty()) {
                List<String> regionNames = new ArrayList<>();
                for (Region region : regions) {
                    regionNames.add(region.name);
                }
                Region selectedRegion = AppConfigManager.getInstance().getSelectedRegion();
                navItems.add(new MenuItem2(selectedRegion.name, 0, 2,
                        getString(R.string.frn_region), regionNames, null,
                        R.drawable.frn_ic_arrow_drop_down, -1));
                regionIndex = navItems.size() - 1;
            }

            for (Section section : sections) {
                MenuItem2 menuItem = new MenuItem2(section.title, 0, 4);
                menuItem.setSection(section);
                navItems.add(menuItem);
                // ensure selection is not null initially
                if (navigationMenu.getSelectedItemTitle() == null && section.isHomepage()) {
                    navigationMenu.setSelectedItemTitle(section.title);
                }
            }

            navItems.add(divider);
            navItems.add(new MenuItem2(getString(R.string.frn_settings),
                    R.drawable.frn_ic_settings, 3));

            navigationMenu.setNavigationMenuItems(navItems);
            navigationMenu.setRegionIndex(regionIndex);
            navigationMenu.refreshMenu();
        }

    }

    @SuppressLint("DefaultLocale")
    private void updateInboxCount(int unreadCount) {
        navigationMenu.setInboxCount(unreadCount);
    }

    private void showNetworkError() {
        FranklyNewsActivity activity = FranklyNewsActivity.this;
        // Non-cancelable, so the dialog can only end through OK, which runs the retry.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(getString(R.string.frn_error_message_network))
                .setPositiveButton(
                        R.string.frn_ok,
                        (dialog, which) -> activity.onNetworkErrorRetry(dialog, which)
                )
                .show();
    }

    /**
     * Still offline on retry finishes the activity; online, it runs the steps skipped at startup:
     * build pages, report the page, refresh weather and check the live stream.
     */
    private void onNetworkErrorRetry(DialogInterface dialog, int which) {
        if (!NetworkUtils.isConnected()) {
            finish();
        } else {
            setupPages();
            reportCurrentPage();
            refreshWeather(false);
            updateLiveButton();
        }
    }

    /**
     * Page 0 is reported as the home screen; other pages as closings or as a category with the
     * section's title.
     */
    private void reportCurrentPage() {
        if (!pagerReady) {
            return;
        }
        if (currentPageIndex == 0) { // home page
            AnalyticsManager.INSTANCE.trackHomeScreen();
        } else {
            Section section = pagerAdapter.getSection(currentPageIndex);
            if (section.isClosings()) {
                AnalyticsManager.INSTANCE.trackClosingsScreen();
            } else {
                AnalyticsManager.INSTANCE.trackCategoryScreen(section.title);
            }
        }
    }

    public void refreshWeather(boolean forceUpdate) {
        WeatherWidgetController.getInstance().refreshWidgets(this, weatherIcon, weatherTemperature, forceUpdate);
    }

    /**
     * Clears the toolbar weather icon and temperature through the widget controller; region
     * selection calls it before forcing a fresh weather load.
     */
    public void showInterstitial() {
        WeatherWidgetController.getInstance().clearWidgets(weatherIcon, weatherTemperature);
    }

    private void cancelLiveRefresh() {
        Log.d(TAG, "Cancel live refresh");
        handler.removeCallbacks(liveRefreshTask);
    }

    private void scheduleLiveRefresh() {
        // Removing any pending run first keeps at most one refresh queued; the next one runs after
        // 30000 ms, 30 seconds.
        cancelLiveRefresh();
        Log.i(TAG, "Scheduled Live refresh");
        handler.postDelayed(liveRefreshTask, 30000);
    }

    private void updateLiveButton() {
        // No navigationBar, or no item named liveIconType, hides the icon and returns before
        // scheduling, which ends the 30-second cycle until onStart or a region change starts it
        // again.
        List<NavigationItem> items = AppConfigManager.getInstance().getCurrentConfig().navigationBar;

        if (items == null) {
            liveImage.setVisibility(View.GONE);
            return;
        }

        NavigationItem item = null;
        for (NavigationItem navigationItem : items) {
            if (navigationItem.name.equals(NavigationItem.liveIconType)) {
                item = navigationItem;
                break;
            }
        }

        if (item == null) {
            liveImage.setVisibility(View.GONE);
            return;
        }

        Future<?> liveFuture = FeedFetcher.loadModelAsync(item.liveStreamServiceUrl);
        // get() blocks a worker thread until the live stream fetch completes, and the icon is
        // updated on the main thread. On failure the icon keeps its current visibility, and the
        // refresh is still rescheduled below.
        new Thread(() -> {
            try {
                // A null result or a stream that is not live hides the icon on the main thread.
                LiveStream liveStream = (LiveStream) liveFuture.get();
                handler.post(() -> {
                    int visibility = liveImage.getVisibility();
                    if (liveStream != null && liveStream.isLive) {
                        liveImage.setVisibility(View.VISIBLE);
                        // The listener holds this fetch's LiveStream; each refresh that finds a
                        // live stream replaces it.
                        liveImage.setOnClickListener(v -> openLiveVideo(liveStream, v));
                    } else {
                        liveImage.setVisibility(View.GONE);
                    }
                    // The logo is placed by the live icon's visibility, so it is placed again
                    // when the icon shows or hides.
                    if (liveImage.getVisibility() != visibility) {
                        observeToolbarLayout();
                    }
                });
            } catch (ExecutionException | InterruptedException e) {
                Log.e("ERROR", "Error in fetching live video stream");
            }
        }).start();

        // Scheduled on every path past the live item lookup, whether or not the fetch later
        // succeeds.
        scheduleLiveRefresh();
    }

    private void openLiveVideo(LiveStream liveStream, View view) {
        startActivity(FranklyVideoActivity.newIntent(this,
                new FranklyVideoView.VideoWrapper(liveStream), null, "live_icon",
                null, false));
    }

    /**
     * When live, the logo is pinned to the parent's start with no margin. Otherwise that rule is
     * removed and the start margin centers the logo: width / 2 - logo width / 2 - start inset.
     * Example: 1080 wide, logo 300, inset 168 gives 540 - 150 - 168 = 222. params.width / 2 is
     * integer division.
     */
    private void positionLogo(boolean isLive, float toolbarWidth, float toolbarStartInset) {
        logoImage = (ImageView) findViewById(R.id.frn_image_logo);
        if (isLive) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logoImage.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
            params.setMarginStart(0);
            logoImage.setLayoutParams(params);
            loadLogo(logoImage);
        } else {
            toolbar = (Toolbar) findViewById(R.id.frn_toolbar);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logoImage.getLayoutParams();
            params.removeRule(RelativeLayout.ALIGN_PARENT_START);
            params.setMarginStart((int) (toolbarWidth / 2f - params.width / 2 - toolbarStartInset));
            logoImage.setLayoutParams(params);
            loadLogo(logoImage);
        }
    }

    /**
     * Each run calls updateLiveButton, which posts this task again, forming a 30-second loop while
     * the live item exists.
     */
    private class RefreshLiveTask implements Runnable {

        @Override
        public void run() {
            Log.i(TAG, "Refreshing live");
            updateLiveButton();
        }
    }

    /**
     * Fragments are made per position from sectionList; getCount reports at least 1, so an empty
     * or unset list gives one blank page.
     */
    public class SectionPagerAdapter extends FragmentStatePagerAdapter {

        private List<Section> sectionList = null;

        SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setSections(List<Section> sections) {
            sectionList = sections;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            Section section = getSection(position);
            if (section == null) {
                return new Fragment();
            }
            // Only a homepage at position 0 gets the home fragment, whose rows come from all
            // config sections held in the activity's sections field, not just the pager list.
            if (section.isHomepage() && position == 0) { // Home page
                return MultiLayoutStoryListFragment.newInstance(
                        buildPagerSections(AppConfigManager.getInstance().getCurrentConfig(),
                                sections), true);
            }
            if (section.isClosings()) {
                return new ClosingListFragment();
            }
            if (section.isWeather()) {
                return new WeatherFragment();
            }
            // Subsections with different layout types get a multi-layout fragment of the
            // subsections that pass filterContentSections; every other section gets a
            // StoryListFragment.
            List<Section> subsections = section.subsections;
            if (subsections != null && subsections.size() > 0) {
                if (section.hasDifferentLayoutTypes) {
                    ArrayList<Section> pseudoSections = filterContentSections(subsections);
                    return MultiLayoutStoryListFragment.newInstance(pseudoSections);
                } else {
                    return createSectionFragment(section);
                }
            }
            return createSectionFragment(section);
        }

        @Override
        public int getCount() {
            int count = sectionList == null ? 0 : sectionList.size();
            return Math.max(count, 1);
        }

        @Override
        public int getItemPosition(Object object) {
            // indexOf gives -1 for a section not in the list; PagerAdapter defines -1 as
            // POSITION_UNCHANGED, and callers here treat any negative value as not a pager page.
            return sectionList == null ? PagerAdapter.POSITION_NONE : sectionList.indexOf(object);
        }

        Section getSection(int position) {
            // Positions at or past the list size, and any position with no list, give null.
            return sectionList == null || position >= sectionList.size() ? null : sectionList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Section item = getSection(position);
            return item == null ? "" : item.title;
        }

        /**
         * Builds the home page rows from every section. The last closings section found is moved
         * to the top, with its layoutType set to "closingsAlert" on the config's own Section
         * object, and a severe-weather pseudo-section goes above it. Example: [News, Closings]
         * with a severe alert gives [alert, Closings, News].
         */
        private ArrayList<Section> buildPagerSections(AppConfig config, List<Section> allSections) {
            ArrayList<Section> data = new ArrayList<>();
            Section closingsSection = null;
            for (Section section : allSections) {
                // With && binding tighter than ||, only the first rule needs feeds; the other
                // rules go by layoutType and targetDisplay alone, and contentPageInlineAd rows are
                // kept only on devices that are not tablets.
                if (section.feeds != null && section.feeds.size() > 0 && section.hasFeedUrl() &&
                        section.targetDisplay.equalsIgnoreCase("newsItemList")
                        || section.layoutType.equalsIgnoreCase("categoryCarousel")
                        || section.layoutType.equalsIgnoreCase("videoBlock")
                        || (!section.targetDisplay.equalsIgnoreCase("newsItemList") &&
                        section.layoutType.equalsIgnoreCase("categoryBlock"))
                        || (section.isWeather() && section.layoutType.equalsIgnoreCase("categoryBlock"))
                        || (!DeviceUtils.isTablet() && section.layoutType.equalsIgnoreCase("contentPageInlineAd"))
                        || section.layoutType.equalsIgnoreCase("WeatherDailyForecast")) {
                    data.add(section);
                } else if (section.isClosings()) {
                    closingsSection = section;
                }
            }
            if (closingsSection != null) {
                closingsSection.layoutType = "closingsAlert";
                data.add(0, closingsSection);
            }
            if (config.hasSevereWeatherAlert()) {
                Section severeWeatherAlertSection = new Section(getString(R.string.frn_weather_alerts));
                severeWeatherAlertSection.layoutType = "severeWeatherAlert";
                data.add(0, severeWeatherAlertSection);
            }
            return data;
        }

        /**
         * Keeps subsections by the first five rules of buildPagerSections, with no closings or
         * alert rows added.
         */
        private ArrayList<Section> filterContentSections(List<Section> sections) {
            ArrayList<Section> pseudeSections = new ArrayList<>();
            for (Section section : sections) {
                if (section.feeds != null && section.feeds.size() > 0 && section.hasFeedUrl() &&
                        section.targetDisplay.equalsIgnoreCase("newsItemList")
                        || section.layoutType.equalsIgnoreCase("categoryCarousel")
                        || section.layoutType.equalsIgnoreCase("videoBlock")
                        || (!section.targetDisplay.equalsIgnoreCase("newsItemList") &&
                        section.layoutType.equalsIgnoreCase("categoryBlock")) ) {
                    pseudeSections.add(section);
                }
            }
            return pseudeSections;
        }

        private StoryListFragment createSectionFragment(Section section) {
            StoryListFragment f = StoryListFragment.newInstance(section);
            // Clicks in a section's list go to onSectionSelected.
            f.setClickListener((result) -> onSectionSelected(result));
            return f;
        }

        /**
         * A section with a route opens through the deep-link router. Otherwise a pager section is
         * shown without animation; one that is not in the pager opens SubSectionsActivity with the
         * current page's section, and only if that section has subsections; else the click does
         * nothing.
         */
        private void onSectionSelected(Section clickedSection) {
            if (clickedSection.hasRoute()) {
                DeepLinkRouter.INSTANCE.openRoute(FranklyNewsActivity.this, clickedSection.route, clickedSection);
            } else {
                navigatingToSection = true;
                int gotoPageIndex = pagerAdapter.getItemPosition(clickedSection);
                if (gotoPageIndex >= 0) {
                    viewPager.setCurrentItem(gotoPageIndex, false);
                } else {
                    // not a pager page: open it among the current section's subsections
                    Section currentSection = pagerAdapter.getSection(viewPager.getCurrentItem());
                    if (currentSection.subsections != null && currentSection.subsections.size() > 0) {
                        Intent intent = SubSectionsActivity.createIntent(FranklyNewsActivity.this,
                                currentSection, clickedSection);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            Advertising advertising = AppConfigManager.getInstance().getCurrentConfig().advertising;
            // currentPageIndex still holds the old page here, so reselecting the same page does
            // not count toward an interstitial.
            if (interstitialAd != null && advertising.hasInterstitialAd() && currentPageIndex != position) {
                interstitialAd.onUserAction(FranklyNewsActivity.this, 0);
            }

            currentPageIndex = position;
            // Positions without a tab only update the index; others update the drawer highlight,
            // analytics (when the tab has text) and the banner target.
            if (position < tabLayout.getTabCount()) {
                Section section = pagerAdapter.getSection(position);
                navigationMenu.setSelectedItemTitle(section.title);
                navigationMenu.refreshMenu();

                TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab != null && tab.getText() != null) {
                    if (pendingPageRestore) {
                        pendingPageRestore = false;
                    }
                    if (navigatingToSection) {
                        navigatingToSection = false;
                    }
                    if (position == 0) { // home page
                        AnalyticsManager.INSTANCE.trackHomeScreen();
                    } else {
                        Section currentSection = pagerAdapter.getSection(currentPageIndex);
                        if (currentSection.isClosings()) {
                            AnalyticsManager.INSTANCE.trackClosingsScreen();
                        } else {
                            AnalyticsManager.INSTANCE.trackCategoryScreen(currentSection.title);
                        }
                    }
                }

                showSection(section);
            }
        }
    }
}
