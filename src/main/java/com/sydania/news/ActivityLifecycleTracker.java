/*
 * Counts activities that are started but not yet stopped, so it can tell when the app comes back
 * to the foreground. The first onActivityStarted while the count is zero runs the foreground work,
 * and onActivityStopped lowers the count again. App registers one instance in onCreate, so the
 * count covers every activity in the process.
 */
package com.sydania.news;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.sydania.news.ads.splash.SplashAdManager;
import com.sydania.news.activity.LauncherActivity;
import com.sydania.news.activity.OnBoardingActivity;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.fragment.MultiLayoutStoryListFragment;
import com.sydania.news.model.config.Advertising;
import com.google.android.gms.ads.AdActivity;
import com.stepleaderdigital.reveal.Reveal;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks
{

    /**
     * Number of activities between onStart and onStop; zero means no activity of the app is
     * visible.
     */
    private int activeCount;

    public ActivityLifecycleTracker()
    {
        activeCount = 0;
    }

    public void onActivityCreated(Activity activity, Bundle bundle)
    {
    }

    public void onActivityDestroyed(Activity activity)
    {
    }

    public void onActivityPaused(Activity activity)
    {
    }

    public void onActivityResumed(Activity activity)
    {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
    {
    }

    public void onActivityStarted(Activity activity)
    {
        // Runs only on a return to the foreground, and not when the launcher activity itself is
        // the first to start.
        if(activeCount == 0 && !(activity instanceof LauncherActivity))
        {
            Reveal reveal = Reveal.a();
            if(!TextUtils.isEmpty(reveal.l()))
                reveal.c(App.getAppContext());
            Advertising adDetails = AppConfigManager.getInstance().getCurrentConfig().advertising;
            // When SplashAdManager reports a sponsorship for an ordinary activity, the launcher
            // activity is started on top of it; ad and onboarding screens are left alone.
            if(adDetails != null && adDetails.hasSplashOrSponsorship() && !(activity instanceof AdActivity)
                    && !(activity instanceof OnBoardingActivity)
                    && SplashAdManager.getInstance(adDetails).showSplashAd(activity, false) ==
                    SplashAdManager.SplashAdType.SPONSORSHIP)
                    activity.startActivity(LauncherActivity.createLaunchIntent(activity, false, 2));
        }
        // Unlike the block above, this also runs when LauncherActivity starts first, so story
        // lists refresh their ads after any return to the foreground.
        if(activeCount == 0)
            MultiLayoutStoryListFragment.setNeedsAdRefresh(true);
        activeCount++;
    }

    public void onActivityStopped(Activity activity)
    {
        activeCount--;
    }
}
