/*
 * Application entry point that sets up shared state and third-party SDKs from the app
 * configuration. attachBaseContext wraps the base context for the locale before onCreate runs.
 * onCreate then stores the application context, registers ActivityLifecycleTracker and loads the
 * configuration locally. Unless a debug build finds no loaded configuration, it goes on to
 * register crash logging, migrate push settings, configure push and call initThirdPartySdks.
 * appContext and the ready flag are static so other classes can read them without an App
 * reference.
 */
package com.sydania.news;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.sydania.news.ads.FacebookAdManager;
import com.sydania.news.ads.KruxManager;
import com.sydania.news.ads.mediation.InterstitialAdManager;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.crash.LogcatCrashListener;
import com.sydania.news.locale.LocaleManager;
import com.sydania.news.location.GooglePlayLocationManager;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.Recommendation;
import com.sydania.news.model.config.Tracking;
import com.sydania.news.push.PushManager;
import com.sydania.news.util.DeviceUtils;
import com.sydania.news.util.PushSettingsMigrator;
import com.stepleaderdigital.reveal.Reveal;
import com.garrotor.advert.VerveAdSDK;

public final class App extends Application
{
    /**
     * Process-wide context: first the locale-wrapped base context from attachBaseContext, then
     * replaced by the application context in onCreate.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext = null;
    /**
     * Read and written only through isReady and setReady; nothing in App sets it.
     */
    private static boolean ready = false;

    public App()
    {
    }

    public void onCreate()
    {
        super.onCreate();
        android.support.multidex.MultiDex.install(getBaseContext());
        Log.v("App", "Starting application...");
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Set before the tracker is registered, which reads it through getAppContext when an
        // activity starts.
        appContext = getApplicationContext();
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        AppConfigManager appConfigmanager = AppConfigManager.getInstance();
        appConfigmanager.initializeLocally();
        // In release builds setup always continues; in debug builds it is skipped when the local
        // configuration did not load.
        if(!DeviceUtils.isDebugBuild() || appConfigmanager.isLoaded())
        {
            LogcatCrashListener.register(this);
            PushSettingsMigrator.migrate();
            AppConfig config = appConfigmanager.getCurrentConfig();
            // Push is configured only when the configuration carries push behavior.
            if(config != null && config.pushBehavior != null)
                PushManager.getInstance(this).configure(config.pushBehavior);
            initThirdPartySdks();
        }
    }

    protected void attachBaseContext(Context base)
    {
        appContext = base;
        // The first assignment is replaced at once by the locale-wrapped context, which is also
        // the context the Application is attached to.
        appContext = LocaleManager.ContextLocaleHelper.wrap(base);
        super.attachBaseContext(appContext);
        android.support.multidex.MultiDex.install(this);
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Re-applies the locale helper to this Application after a configuration change.
        LocaleManager.ContextLocaleHelper.wrap(this);
    }

    /**
     * Starts each SDK only when its settings are in the current configuration; with a null
     * configuration Verve can still start, with an empty app id.
     */
    public void initThirdPartySdks()
    {
        AppConfig config = AppConfigManager.getInstance().getCurrentConfig();
        // Stays empty unless the first ad network has a partner key, which then becomes the Verve
        // app id.
        String appId = "";
        // If this process is not found, the blank RunningAppProcessInfo has a null processName, so
        // the equals check below fails and Verve is not initialized.
        android.app.ActivityManager.RunningAppProcessInfo processInfo = findCurrentProcessInfo();
        // The Verve SDK is only initialized in the app's main process
        if(getPackageName().equals(processInfo.processName))
        {
            if(config != null && config.advertising != null)
            {
                Advertising.AdNetwork vervenetwork = config.advertising.getFirstNetwork();
                if(vervenetwork != null)
                    appId = vervenetwork.partnerKey;
            }
            VerveAdSDK.initialize(this, appId);
        }
        if(config != null)
        {
            if(config.hasTracking())
            {
                final String facebookAppId = config.tracking.facebookAppId;
                if(!TextUtils.isEmpty(facebookAppId))
                {
                    FacebookSdk.setApplicationId(facebookAppId);
                    // The placement id reaches FacebookAdManager only after the SDK reports it is
                    // initialized, and it reuses the Facebook app id.
                    FacebookSdk.sdkInitialize(this, new FacebookSdk.InitializeCallback() {

                        public void onInitialized()
                        {
                            FacebookAdManager.getInstance().setPlacementId(facebookAppId);
                        }

                    });
                }
            }
            if(config.recommendation != null)
            {
                Recommendation.RecommendationProvider provider = config.recommendation.getDefaultProvider();
                // An Outbrain provider (name matched ignoring case) enables recommendations only
                // if registration succeeds; any other provider enables them directly. A null
                // default provider leaves the enabled state untouched.
                if(provider != null)
                    if(org.apache.commons.lang3.StringUtils.equalsIgnoreCase(provider.name, "outbrain"))
                        try
                        {
                            com.outbrain.OBSDK.b_2.a(this, provider.partnerId);
                            config.recommendation.setEnabled(true);
                        }
                        catch(com.outbrain.OBSDK.c_2 exception)
                        {
                            config.recommendation.setEnabled(false);
                            Log.e("App", "Outbrain registration failed", exception);
                        }
                    else
                        config.recommendation.setEnabled(true);
            }
            Advertising advertising = config.advertising;
            if(advertising != null)
                InterstitialAdManager.getInstance(this, advertising).loadAd(null, null);
            Tracking tracking = config.tracking;
            if(tracking != null)
            {
                String kruxConfigId = config.tracking.kruxConfigId;
                if(!TextUtils.isEmpty(kruxConfigId))
                    KruxManager.init(this, kruxConfigId);
                String revealApiKey = tracking.revealApiKey;
                // Reveal is started only when an API key is configured and location permission is
                // granted.
                if(!TextUtils.isEmpty(revealApiKey) && GooglePlayLocationManager.hasLocationPermission())
                {
                    Reveal reveal = Reveal.a();
                    reveal.d(revealApiKey);
                    reveal.a(this);
                }
            }
        }
    }

    public static Context getAppContext()
    {
        return appContext;
    }

    public static void setAppContext(Context appContext)
    {
        App.appContext = appContext;
    }

    public static boolean isReady()
    {
        return ready;
    }

    public static void setReady(boolean ready)
    {
        App.ready = ready;
    }

    /**
     * Finds this process among the running app processes by pid. If the service or the list is
     * missing, or no entry matches, it returns a blank RunningAppProcessInfo instead of null, so
     * callers need no null check.
     */
    private android.app.ActivityManager.RunningAppProcessInfo findCurrentProcessInfo()
    {
        // "activity" is the Context.ACTIVITY_SERVICE name.
        ActivityManager res = (ActivityManager)getApplicationContext().getSystemService("activity");
        java.util.List<android.app.ActivityManager.RunningAppProcessInfo> processes = res != null ? res.getRunningAppProcesses() : null;
        if(processes != null)
        {
            for(android.app.ActivityManager.RunningAppProcessInfo info : processes)
            {
                if(info.pid == android.os.Process.myPid())
                    return info;
            }
        }
        return new android.app.ActivityManager.RunningAppProcessInfo();
    }
}
