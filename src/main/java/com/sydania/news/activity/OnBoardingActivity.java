/*
 * Runs the first-launch flow inside one container. The flow shows region selection, then push tag
 * selection, then a closing screen, and it skips the region step when the config has no regions.
 * The two fragment listener callbacks move the flow forward, and the new_user preference is
 * cleared at the point where push tags are finished or skipped. Each step replaces the previous
 * fragment, and only later steps join the back stack, so Back walks from the closing screen to
 * push tags to regions.
 */
package com.sydania.news.activity;

import android.app.ActivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.sydania.news.R;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.fragment.OnBoardingClosingFragment;
import com.sydania.news.fragment.OnBoardingPushTagsFragment;
import com.sydania.news.fragment.OnBoardingRegionFragment;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.BrandCustomization;
import com.sydania.news.util.ColorUtils;
import com.sydania.news.util.DeviceUtils;
import com.sydania.news.util.Prefs;

public final class OnBoardingActivity extends BaseActivity implements OnBoardingPushTagsFragment.PushTagsListener, OnBoardingRegionFragment.RegionListener {

    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.frn_activity_on_boarding);
        applyConfigBranding();

        // Restored fragments come back on their own after recreation, so the first screen is
        // chosen only on a fresh start.
        if(savedInstanceState == null) {
            AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
            if(appConfig.regions != null && !appConfig.regions.isEmpty()) {
                showRegionFragment();
            } else {
                // Without regions, the closing screen is the first screen and is kept off the back
                // stack. With no push tags step, the new-user flag is cleared here.
                Prefs.putBoolean("new_user", false);
                showClosingFragment(false);
            }
        }
    }

    @Override
    public void onRegionChosen() {
        showPushTagFragment();
    }

    @Override
    protected void applyConfigBranding() {

        // Without brand customization the layout keeps its default background and no status bar
        // color is set.
        BrandCustomization branding = AppConfigManager.getInstance().getAppConfig().brandCustomization;

        if (branding != null) {

            Integer backgroundColor = branding.backgroundColor;
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frn_layout_container);
            frameLayout.setBackgroundColor(backgroundColor);

            if (DeviceUtils.isLollipopOrLater()) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // The status bar uses the background color darkened through ColorUtils.darken with
                // a factor of 0.80. The task description carries the undarkened color for the
                // recents screen.
                window.setStatusBarColor(ColorUtils.darken(backgroundColor, 0.80f));
                setTaskDescription(new ActivityManager.TaskDescription(null, null, backgroundColor));
            }
        }
    }

    /**
     * Added without a back stack entry, so Back from this first step leaves the activity.
     */
    private void showRegionFragment() {
        currentFragment = new OnBoardingRegionFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.frn_layout_container, currentFragment, "OnBoardingRegionFragment")
                .commitAllowingStateLoss();
    }

    /**
     * Pushed onto the back stack so Back returns to region selection. commitAllowingStateLoss lets
     * the step change commit even after state is saved.
     */
    private void showPushTagFragment() {
        currentFragment = new OnBoardingPushTagsFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frn_layout_container, currentFragment, "OnBoardingPushTagFragment")
                .addToBackStack("OnBoardingPushTagFragment")
                .commitAllowingStateLoss();
    }

    /**
     * addToBackStack is false when the closing screen is the first screen and true when it follows
     * push tags.
     */
    private void showClosingFragment(boolean addToBackStack) {
        currentFragment = new OnBoardingClosingFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.frn_layout_container, currentFragment, "OnBoardingClosingFragment");
        if (addToBackStack) {
            transaction.addToBackStack("OnBoardingClosingFragment");
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onPushTagsDone() {
        Prefs.putBoolean("new_user", false);
        // Without a primary section the closing screen is skipped and the main activity opens
        // directly, and on-boarding finishes.
        if (AppConfigManager.getInstance().getCurrentConfig().getPrimarySection() != null) {
            showClosingFragment(true);
        } else {
            startActivity(FranklyNewsActivity.createIntent(this));
            finish();
        }
    }
}
