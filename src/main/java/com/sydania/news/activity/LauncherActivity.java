/*
 * Acts as the splash screen. On a cold start it loads the app config and then routes to
 * on-boarding or the main news activity; in launch mode 2 it only shows the sponsorship image and
 * then finishes. initializeApp loads the config asynchronously, starts third-party SDKs on
 * success, picks the splash ad, applies the locale, reloads region configs and starts native ads,
 * then posts NavigationRunnable. NavigationRunnable polls the splash manager every 100 ms until
 * the splash may be dismissed, then opens the next screen. The advertising, sponsorAd and
 * hasAdvertising fields are shared by the config callback, the sponsorship loader and the
 * runnable.
 */
package com.sydania.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sydania.news.App;
import com.sydania.news.R;
import com.sydania.news.ads.AdSelector;
import com.sydania.news.ads.nativeads.NativeAdManager;
import com.sydania.news.ads.splash.SplashAdManager;
import com.sydania.news.analytics.AnalyticsManager;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.locale.LocaleManager;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.util.DeviceUtils;
import com.sydania.news.util.Prefs;

public class LauncherActivity extends Activity {

    /**
     * Created with the activity on the main thread, so NavigationRunnable and its reposts run on
     * the main thread.
     */
    private Handler handler = new Handler();
    private SplashAdManager sponsorAd;
    private Advertising advertising;
    private ImageView sponsorImage;
    private AlertDialog errorDialog;
    /**
     * Set to true once a splash ad has been set up, passed to canDismissSplash on each navigation
     * tick, and cleared when navigation proceeds.
     */
    private boolean hasAdvertising = false;

    // 1: regular launch, 2: sponsorship only
    private int launchMode = 1;

    /**
     * Regular-push shortcut that carries no navigation route and no url.
     */
    public static Intent createLaunchIntent(Context context, boolean pushIntent, int launchMode) {
        return createLaunchIntentFull(context, pushIntent, launchMode, "push_type_regular", null, null);
    }

    /**
     * Every value travels as an intent extra, and a null route or url is stored as a null extra.
     * onCreate reads only launch_mode and push_intent itself.
     */
    public static Intent createLaunchIntentFull(Context context, boolean pushIntent,
                                                int launchMode, String pushType,
                                                String navigationRoute, String url) {
        return new Intent(context, LauncherActivity.class)
                .putExtra("push_type", pushType)
                .putExtra("push_intent", pushIntent)
                .putExtra("launch_mode", launchMode)
                .putExtra("navigation_route", navigationRoute)
                .putExtra("url", url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing extra defaults to 1, the regular launch.
        launchMode = intent.getIntExtra("launch_mode", 1);
        // Mode 2 loads no config, so it reads advertising from the already-current config.
        // showSponsorship then relies on that config's launchSponsorship image.
        if (launchMode == 2) {
            hasAdvertising = true;
            advertising = AppConfigManager.getInstance().getCurrentConfig().advertising;
            sponsorAd = SplashAdManager.getInstance(advertising);
            setContentView(R.layout.frn_activity_launcher);
            showSponsorship();
            // Posted rather than run inline, so it runs after onCreate returns. In this mode the
            // runnable finishes the activity instead of opening the news screen.
            handler.post(new NavigationRunnable());
        } else {
            long startTime = System.currentTimeMillis();
            // The start time is recorded only on regular launches, before any config load begins.
            AppConfigManager.getInstance().setStartTime(startTime);
            if (App.isReady()) {
                // App has been previously initialized. So just use that.
                Log.i("LauncherActivity", "App exists, so just open the FranklyNewsActivity");
                // When the app is already initialized, only a push launch starts the main activity
                // again. The flags let the launcher intent's action, categories and data override
                // those of the new intent; a plain relaunch just finishes.
                if (intent.getBooleanExtra("push_intent", false)) {
                    Intent launchIntent = FranklyNewsActivity.createIntent(this);
                    launchIntent.fillIn(intent, Intent.FILL_IN_ACTION | Intent.FILL_IN_CATEGORIES | Intent.FILL_IN_DATA);
                    startActivity(launchIntent);
                }
                finish();
            } else {
                Log.i("LauncherActivity", "App does not exist, so initialize and then open FranklyNewsActivity");
                setContentView(R.layout.frn_activity_launcher);
                initializeApp();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The dialog is attached to this activity's window, so it is dismissed on destroy. Any
            // exception from dismiss is logged and not rethrown.
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.dismiss();
                errorDialog = null;
            }
        } catch (Exception e) {
            Log.e("LauncherActivity", "Error dismissing dialog", e);
        }
    }

    private void initializeApp() {

        final AppConfigManager configManager = AppConfigManager.getInstance();
        // The success flag and all UI work are handed to the main thread through runOnUiThread,
        // because the callback may arrive on another thread.
        configManager.load(new AppConfigManager.ConfigCallback() {
            @Override
            public void onLoaded(final boolean success) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // On failure the SDKs are not started, but the flow still continues with
                        // whatever getCurrentConfig returns.
                        if(success) {
                            // start third-party sdks if the config loaded successfully
                            ((App) App.getAppContext()).initThirdPartySdks();
                        }

                        final AppConfig appConfig = configManager.getCurrentConfig();

                        // decide which splash image to show
                        advertising = appConfig.advertising;
                        if (advertising != null) {
                            hasAdvertising = true;
                            sponsorAd = SplashAdManager.getInstance(advertising);
                            // showSplashAd decides the ad type, and only the sponsorship type
                            // needs the image view filled here.
                            SplashAdManager.SplashAdType splashAdType = sponsorAd.showSplashAd(LauncherActivity.this, true);
                            if (splashAdType == SplashAdManager.SplashAdType.SPONSORSHIP) {
                                showSponsorship();
                            }
                        }

                        // update locale
                        String locale = appConfig.customer.language;
                        // A null or empty language falls back to "EN".
                        if (TextUtils.isEmpty(locale)) {
                            locale = "EN";
                        }
                        // Replaces the global app context with one wrapped for this locale, so
                        // later callers of App.getAppContext get the wrapped context.
                        App.setAppContext(LocaleManager.ContextLocaleHelper.wrap(App.getAppContext(), locale));

                        // update app region configs
                        AppConfigManager.getInstance().reloadRegionConfigs();
                        // initialize ad targeting manager
                        if (advertising != null) {
                            // pick ad network group
                            Advertising.AdNetwork adNetwork = AdSelector.pickAdGroup();
                            // Native ads start only when both an ad network was picked and the
                            // config has a native ad section.
                            if (adNetwork != null && advertising.nativeAd != null) {
                                // strip the ad target placeholder
                                String adTarget = adNetwork.adNetworkKey.replace("/{AD_TARGET}", "");
                                // For example, a key "/100/news/{AD_TARGET}" becomes "/100/news"
                                // and then "/100/news/native"; a key without the placeholder just
                                // gets "/native" appended.
                                adTarget = adTarget + "/native";
                                NativeAdManager.getInstance().initialize(advertising.nativeAd, adTarget)
                                        .loadAds();
                            }
                        }

                        // Navigation is posted only after the locale, region and ad setup above
                        // has run.
                        handler.post(new NavigationRunnable());
                    }
                });
            }

            @Override
            public void onError(final String message) {

                // Debug builds throw the config error on the callback's thread instead of showing
                // a dialog.
                if (DeviceUtils.isDebugBuild()) {
                    throw new RuntimeException(message);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!DeviceUtils.isDebugBuild()) {
                            // The dialog cannot be cancelled, and its only button kills the whole
                            // process, so the app never continues past a config error.
                            errorDialog = new AlertDialog.Builder(LauncherActivity.this)
                                    .setTitle(R.string.frn_error_message_app_config_parsing_error)
                                    .setMessage(message)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.frn_finish, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                        }
                                    })
                                    .show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Marks the app ready so a later launch takes the fast path in onCreate. It then forwards this
     * intent's action, categories and data to the main activity and finishes.
     */
    private void openFranklyNews() {
        AnalyticsManager.INSTANCE.start();
        App.setReady(true);

        // forward params along with the intent
        Intent currentIntent = getIntent();
        Intent newIntent = FranklyNewsActivity.createIntent(this);
        newIntent.fillIn(currentIntent, Intent.FILL_IN_ACTION | Intent.FILL_IN_CATEGORIES | Intent.FILL_IN_DATA);
        startActivity(newIntent);
        finish();
    }

    private void openOnBoarding() {
        startActivity(new Intent(this, OnBoardingActivity.class));
        // Setting did_force_ftue means later runs of shouldShowOnBoarding open on-boarding again
        // only while new_user is still true.
        Prefs.putBoolean("did_force_ftue", true);
        finish();
    }

    private boolean shouldShowOnBoarding() {
        AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
        // This reduces to new_user or (not did_force_ftue and config enabled). For example,
        // new_user false, did_force_ftue false and config enabled gives true. On-boarding then
        // opens only if the severe-weather flag is set or regions are non-empty.
        boolean showOnBoarding = Prefs.getBoolean("new_user", true) || !(Prefs.getBoolean(
                "did_force_ftue", false) || !AppConfigManager.getInstance().isConfigEnabled());
        boolean hasFeatureBanner = appConfig.severeWeatherSeen;
        boolean hasRegions = appConfig.regions != null && !appConfig.regions.isEmpty();
        return showOnBoarding && (hasFeatureBanner || hasRegions);
    }

    private void showSponsorship() {
        // Layout params are applied only on the first call, but the bitmap is loaded again on each
        // call.
        if (sponsorImage == null) {
            sponsorImage = (ImageView) findViewById(R.id.frn_image_sponsorship_unit);
            String position = advertising.launchSponsorship.image.position;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Only the bottom position constant gives BOTTOM; any other value pins the image to
            // TOP, and both are centered horizontally.
            layoutParams.gravity = (position.equals(Advertising.LaunchSponsorship.LaunchImage.positionBottom)
                    ? Gravity.BOTTOM : Gravity.TOP) | Gravity.CENTER_HORIZONTAL;
            sponsorImage.setLayoutParams(layoutParams);
        }
        // The bitmap load runs off the main thread, and onPostExecute shows the result on it.
        new AsyncTask<Void, Integer, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                return sponsorAd.loadSponsorshipBitmap();
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                displayBitmap(bitmap);
            }

            private void displayBitmap(Bitmap bitmap) {
                // Analytics count a sponsored splash view only when the image view exists to show
                // it.
                if (sponsorImage != null) {
                    sponsorImage.setImageBitmap(bitmap);
                    AnalyticsManager.INSTANCE.trackAdvertisementView("sponsored_splash");
                    AnalyticsManager.INSTANCE.trackSponsoredSplashAdScreen();
                }
            }
        }.execute();
    }

    private class NavigationRunnable implements Runnable {
        @Override
        public void run() {
            // On-boarding is checked first on every tick, so it opens without waiting for the
            // splash to become dismissable.
            if (shouldShowOnBoarding()) {
                openOnBoarding();
            } else if (sponsorAd != null && !sponsorAd.canDismissSplash(hasAdvertising)) {
                // Reposts itself every 100 ms until the splash may close. When sponsorAd was never
                // set, this branch is skipped on the first run.
                handler.postDelayed(this, 100);
            } else {
                hasAdvertising = false;
                if (launchMode == 2) {
                    finish();
                } else {
                    openFranklyNews();
                }
            }
        }
    }
}
