/*
 * Drives OnBoardingActivity through its region, push-tag and closing steps and checks what each
 * step stores and where it leads. openOnBoarding writes a config with two regions where a
 * downloaded config is read, reloads AppConfigManager and lets LauncherActivity run until it
 * starts the next activity. That started intent is then used to build onboarding, so the activity
 * gets what the launcher put in it. step reads the fragment shown in the container, and idle pumps
 * the main looper so clicks and background loads settle. Because the config manager is shared
 * across tests, restoreConfig runs after each one.
 */
package com.sydania.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sydania.news.R;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.fragment.OnBoardingClosingFragment;
import com.sydania.news.fragment.OnBoardingPushTagsFragment;
import com.sydania.news.fragment.OnBoardingRegionFragment;
import com.sydania.news.util.Prefs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started once for the class, before any test opens onboarding, and stays up
        // for all of them.
        StandInServer.start(new File("stubs/server-data"));
    }

    /** The config manager outlives the test: back to the bundled config with no region chosen. */
    @After
    public void restoreConfig() {
        Context app = RuntimeEnvironment.getApplication();
        // Deleting the written file before initializeLocally makes the reload fall back to the
        // bundled config, and the region is cleared first so no choice carries into the next test.
        app.deleteFile("downloaded_app_config_" + app.getString(R.string.frn_ams_app_id) + ".json");
        AppConfigManager.getInstance().setSelectedRegion(null);
        AppConfigManager.getInstance().initializeLocally();
    }

    private static void idle() throws InterruptedException {
        // Ten rounds of 100 ms of looper time plus 50 ms of sleep give fragment changes and worker
        // threads time to finish; callers repeat it when more is needed.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    private static Fragment step(OnBoardingActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frn_layout_container);
    }

    /**
     * The bundled config with two regions, put where the app keeps a downloaded config; the launcher
     * loads it and, for a new user, hands over to onboarding.
     */
    private static ActivityController<OnBoardingActivity> openOnBoarding() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        JsonObject config;
        try (Reader in = new InputStreamReader(app.getAssets().open("config.json"), "UTF-8")) {
            config = new JsonParser().parse(in).getAsJsonObject();
        }
        // Regions and app ids are comma-separated strings given in the same order, so the second
        // region pairs with the second id.
        config.add("regionalization", new JsonParser().parse(
                "{regions: 'Springfield, Riverton', amsAppIDs: 'sydania-springfield, sydania-riverton'}"));
        try (OutputStream out = app.openFileOutput(
                "downloaded_app_config_" + app.getString(R.string.frn_ams_app_id) + ".json", 0)) {
            out.write(config.toString().getBytes("UTF-8"));
        }
        AppConfigManager.getInstance().initializeLocally();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = null;
        // Polls for up to 100 rounds until the launcher starts something; for a new user with this
        // config that is onboarding.
        for (int i = 0; i < 100 && next == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            next = Shadows.shadowOf(launcher).getNextStartedActivity();
            Thread.sleep(50);
        }
        return Robolectric.buildActivity(OnBoardingActivity.class, next).setup();
    }

    /** The step's title and the given texts read on the brand colour the screen is painted with. */
    private static void readOnThePaintedColour(OnBoardingActivity activity, TextView... texts) {
        // The cast expects the container's background to be a plain colour drawable; any other
        // background fails the test with a ClassCastException.
        int background = ((ColorDrawable) activity.findViewById(R.id.frn_layout_container).getBackground()).getColor();
        List<TextView> all = new ArrayList<>(Arrays.asList(texts));
        // The step's title is taken to be the first child of the fragment's root view.
        all.add((TextView) ((ViewGroup) step(activity).getView()).getChildAt(0));
        for (TextView text : all) {
            // Each text must have a contrast of at least 4.5 against the background, as computed
            // by ClosingsTest.contrast; the message names the failing text.
            assertTrue(text.getText().toString(), ClosingsTest.contrast(text.getCurrentTextColor(), background) >= 4.5);
        }
    }

    @Test
    public void walksFromTheRegionStepToTheMainScreen() throws Exception {
        OnBoardingActivity activity = openOnBoarding().get();
        assertTrue(step(activity) instanceof OnBoardingRegionFragment);
        readOnThePaintedColour(activity, activity.findViewById(R.id.button_start_reading));

        ((ViewGroup) activity.findViewById(R.id.layout_regions)).getChildAt(1).performClick();
        activity.findViewById(R.id.button_start_reading).performClick();
        idle();
        assertEquals("Riverton", AppConfigManager.getInstance().getSelectedRegion().name);
        assertTrue(step(activity) instanceof OnBoardingPushTagsFragment);
        // The push step also checks its register button and its "maybe later" text against the
        // painted colour.
        readOnThePaintedColour(activity, activity.findViewById(R.id.button_register_push), activity.findViewById(R.id.frn_text_push_maybe_later));

        ((ViewGroup) activity.findViewById(R.id.layout_push_tags)).getChildAt(2).performClick();
        activity.findViewById(R.id.button_register_push).performClick();
        idle();
        // Registering push ends onboarding for the user, so the new_user flag is cleared.
        assertFalse(Prefs.getBoolean("new_user", true));
        assertTrue(Prefs.getString("push_segmentation_tag_list", "").contains("\"title\":\"Sports\",\"status\":true"));
        assertTrue(step(activity) instanceof OnBoardingClosingFragment);
        ListView organizations = activity.findViewById(android.R.id.list);
        // The organisations list is filled after a load, so idle is repeated up to 100 times until
        // it has a row.
        for (int i = 0; i < 100 && organizations.getChildCount() == 0; i++) {
            idle();
        }
        readOnThePaintedColour(activity, activity.findViewById(R.id.frn_text_finish), (TextView) organizations.getChildAt(0));

        activity.findViewById(R.id.frn_text_finish).performClick();
        // Finish starts the main screen directly, with no wait, and onboarding closes itself.
        Intent main = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(FranklyNewsActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutRegionsOnboardingIsNotRepeated() throws Exception {
        // Reloads the config left by restoreConfig, which has no regions; onboarding is built
        // without the launcher's intent.
        AppConfigManager.getInstance().initializeLocally();
        OnBoardingActivity activity = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        idle();
        // With no region step to show, onboarding goes straight to the closing step and already
        // marks the user as not new.
        assertTrue(step(activity) instanceof OnBoardingClosingFragment);
        assertFalse(Prefs.getBoolean("new_user", true));
    }

    @Test
    public void aResumeDoesNotMoveOnboardingOn() throws Exception {
        ActivityController<OnBoardingActivity> controller = openOnBoarding();
        // A pause and resume must not advance the flow: the region step is still shown afterwards.
        controller.pause().resume();
        idle();
        assertTrue(step(controller.get()) instanceof OnBoardingRegionFragment);
    }
}
