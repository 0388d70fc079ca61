/*
 * Runs LauncherActivity under Robolectric and checks which screen it opens next for the config and
 * preferences each test sets up. Tests that change the config write JSON to the app's files and
 * call initializeLocally, so the shared AppConfigManager holds it before the launcher is built.
 * awaitNextScreen then pumps the main looper and sleeps in turns. This lets the background load
 * finish and its main-thread callback run. It stops once an activity was started, a dialog is up
 * or the launcher is finishing. The crash test instead polls the crash endpoint for the uploaded
 * report.
 */
package com.sydania.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.sydania.news.App;
import com.sydania.news.R;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.util.Prefs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Before
    public void setUp() {
        // App's ready flag is set through a static method, so it is cleared before each test;
        // otherwise the isReady check in returningUserGoesToTheMainScreen could pass on a value
        // left by an earlier test.
        App.setReady(false);
    }

    /**
     * Lets the config load run on its worker thread and the main looper handle its callback, until
     * the launcher starts a screen, shows a dialog or finishes.
     */
    private static Intent awaitNextScreen(LauncherActivity activity) throws InterruptedException {
        // At most 100 rounds, each advancing the main looper by 100 ms and sleeping 50 ms of real
        // time, so a stuck launch gives up after roughly five seconds of sleeping and returns
        // null.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            // A shown dialog or a finishing activity also ends the wait, so next can be null here;
            // callers assert on which of the three happened.
            if (next != null || ShadowDialog.getLatestDialog() != null || activity.isFinishing()) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void firstLaunchLoadsTheBundledConfigAndOpensOnboarding() throws Exception {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = awaitNextScreen(activity);
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void returningUserGoesToTheMainScreen() throws Exception {
        Prefs.putBoolean("new_user", false);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = awaitNextScreen(activity);
        assertEquals(FranklyNewsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(App.isReady());
    }

    /** Puts the config in the app's files, where it is read before the bundled one, and loads it. */
    private static void useConfig(String json) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The file name carries the app id string resource, so it matches the name the config
        // manager looks for; mode 0 is private and replaces any earlier file.
        String name = "downloaded_app_config_" + app.getString(R.string.frn_ams_app_id) + ".json";
        try (OutputStream out = app.openFileOutput(name, 0)) {
            out.write(json.getBytes("UTF-8"));
        }
        // Reloading now means the launcher built afterwards finds this config already in the
        // manager.
        AppConfigManager.getInstance().initializeLocally();
    }

    @Test
    public void unreadableConfigShowsTheErrorDialog() throws Exception {
        useConfig("not a config");
        // Text that isn't JSON leaves the manager unloaded, which is the state the launcher must
        // react to.
        assertFalse(AppConfigManager.getInstance().isLoaded());

        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Nothing is started: the wait ends on the dialog alone, and the launcher stays open
        // behind it.
        assertNull(awaitNextScreen(activity));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aCrashLeftByAnEarlierRunIsSentAtStart() throws Exception {
        StandInServer.start(new File("stubs/server-data"));
        App app = (App) RuntimeEnvironment.getApplication();
        File report = new File(app.getFilesDir(), "earlier-run.stacktrace");
        try (OutputStream out = new FileOutputStream(report)) {
            // A stack trace file in the files directory, headed by a Package line, stands for a
            // crash saved by an earlier run.
            out.write("Package: com.sydania.news\n\njava.lang.IllegalStateException: earlier run\n".getBytes("UTF-8"));
        }
        // Calling onCreate again repeats the application's start-up, which is where saved crash
        // reports are picked up.
        app.onCreate(); // the next start

        String crashes = "https://sdk.hockeyapp.net/api/2/apps/" + app.getString(R.string.hockey_app_id) + "/crashes/";
        String[] sent = {""};
        // The report is sent as form-encoded text, so the space in "earlier run" reads as '+'. A
        // failed fetch keeps the loop going until the text appears or 100 rounds pass.
        for (int i = 0; i < 100 && !sent[0].contains("earlier+run"); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            try (InputStream in = new URL(crashes).openStream()) {
                sent[0] = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                // not sent yet
            }
        }
        assertTrue(sent[0], sent[0].contains("IllegalStateException") && sent[0].contains("earlier+run"));
        // taken as sent, so the next start doesn't send it again
        for (int i = 0; i < 100 && report.exists(); i++) {
            Thread.sleep(50);
        }
        assertFalse(report.exists());
    }

    @Test
    public void sponsorshipModeShowsOnlyTheSplash() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        JsonObject config;
        try (Reader in = new InputStreamReader(app.getAssets().open("config.json"), "UTF-8")) {
            config = new JsonParser().parse(in).getAsJsonObject();
        }
        // Gson's parser accepts the unquoted keys and values here; the sponsorship block is added
        // beside the bundled advertising settings.
        config.getAsJsonObject("advertising").add("launchSponsorship", new JsonParser().parse(
                "{image: {position: bottom, sources: []}, triggerEvents: [foreground]}"));
        useConfig(config.toString());
        Prefs.putBoolean("new_user", false);

        // The launch intent's arguments are taken as LauncherActivity.createLaunchIntent defines
        // them; with them the launcher shows the sponsorship unit.
        Intent intent = LauncherActivity.createLaunchIntent(app, false, 2);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        assertTrue(activity.findViewById(R.id.frn_image_sponsorship_unit).isShown());
        // The wait ends because the launcher finishes, not because a screen was started, so only
        // the splash was shown.
        assertNull(awaitNextScreen(activity));
        assertTrue(activity.isFinishing());
    }
}
