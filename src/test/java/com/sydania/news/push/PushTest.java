/*
 * Drives push handling end to end under Robolectric. setUp starts StandInServer on
 * stubs/server-data, clears the PushManager and UserManager singletons and configures PushManager
 * from the current config's push behavior. The tests then deliver messages through UAirship or
 * OneSignal and check the provider's tags, the notification shade, the chain from LauncherActivity
 * to the target screen, the inbox with its unread broadcast, and the weather and closings
 * subscriptions. Main-looper work runs only when idle() is called, so each step that posts work is
 * followed by it, and results of work on other threads are polled with await.
 */
package com.sydania.news.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sydania.news.App;
import com.sydania.news.R;
import com.sydania.news.activity.FranklyNewsActivity;
import com.sydania.news.activity.InboxActivity;
import com.sydania.news.activity.LauncherActivity;
import com.sydania.news.activity.StoryActivity;
import com.sydania.news.activity.WeatherActivity;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.identity.UserManager;
import com.sydania.news.model.config.PushBehavior;
import com.sydania.news.util.Prefs;
import com.sydania.news.util.PushSettingsMigrator;
import com.google.gson.Gson;
import com.onesignal.OneSignal;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import standin.StandInServer;

/** The app (App) sets the config's push provider up at start; pushes come through the SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the stand-in server's TLS is the JDK's
public class PushTest {
    /**
     * The story URL sent in the push extras; it must come back as the first entry of
     * arg_story_urls.
     */
    private static final String STORY = "https://developer.feeds.example/feed/stories/1001";
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandInServer.start(new File("stubs/server-data"));
        app = RuntimeEnvironment.getApplication();
        // The app's singletons outlive an earlier test's application: set them up again on this one, as
        // App.onCreate does on a fresh process.
        for (Class<?> singleton : new Class<?>[] {PushManager.class, UserManager.class}) {
            // Sets the private static field named instance to null by reflection, so the next
            // getInstance builds a new object on this test's Application; a class without that
            // field throws NoSuchFieldException and fails setUp.
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // This comes after the reset, so the provider is set up on the new PushManager.
        PushManager.getInstance(app).configure(AppConfigManager.getInstance().getCurrentConfig().pushBehavior);
        idle(); // takeoff
    }

    @Test
    public void configuredProviderGetsTheStoredTags() {
        // One tag, sports, with status true, stored in the JSON list form read under
        // push_segmentation_tag_list.
        Prefs.putString("push_segmentation_tag_list", "[{\"tag\":\"sports\",\"title\":\"Sports\",\"status\":true}]");
        // Configured a second time so the provider picks up the tag stored after setUp.
        PushManager.getInstance(app).configure(AppConfigManager.getInstance().getCurrentConfig().pushBehavior);
        idle();

        Set<String> tags = UAirship.a().p().n();
        // Besides the stored sports tag, frankly is expected too, though it was never put in the
        // stored list.
        assertTrue(tags.contains("sports") && tags.contains("frankly"));
        assertFalse(tags.contains("breaking-news")); // a new tag starts unpinned, off
    }

    @Test
    public void earlierAppsPushSettingsCarryOverToTheProvider() {
        // The settings an earlier app kept in the PushNotificationsSettings file: pushes on, a
        // semicolon list of two tags, and only sports switched on by its per-tag key; commit()
        // writes them before migrate reads them.
        app.getSharedPreferences("PushNotificationsSettings", 0).edit()
                .putBoolean("SettingsManager.PushNotificationsEnabled", true)
                .putString("ua_tags_config", "breaking-news;sports")
                .putBoolean("PushNotificationsTagPrefix_sports", true)
                .putBoolean("has_checked_raycom", false).commit();
        // Migration runs before configure, so the provider is set up from the carried-over
        // settings.
        PushSettingsMigrator.migrate();
        PushManager.getInstance(app).configure(AppConfigManager.getInstance().getCurrentConfig().pushBehavior);
        idle();

        Set<String> tags = UAirship.a().p().n();
        assertTrue(tags.contains("sports"));
        // breaking-news was in the old tag list, but its per-tag key was never set, so it must not
        // carry over.
        assertFalse(tags.contains("breaking-news"));
    }

    @Test
    public void deliveredStoryPushShowsInTheShadeAndItsTapReachesTheStoryThroughTheLauncher() throws Exception {
        Bundle extras = new Bundle();
        // The inbox message id makes this push an inbox message as well, which the unread count
        // checked at the end relies on.
        extras.putString(PushMessage.EXTRA_INBOX_MESSAGE_ID, "m1");
        extras.putString(PushMessage.EXTRA_ALERT, "Flood warning");
        extras.putString("story_url", STORY);
        // Unlike the route test, which passes true, this passes false, and the notification must
        // then be in the shade before any tap.
        UAirship.a().p().deliver(extras, false);
        idle();

        Notification shown = shownNotification();
        // The small icon must be the app's ic_notification drawable; the OneSignal test expects
        // client_ic_launcher instead.
        assertEquals(R.drawable.ic_notification, shown.getSmallIcon().getResId());
        assertEquals("Flood warning", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // send() fires the notification's PendingIntent, the tap; it can throw CanceledException,
        // hence the throws clause, and idle() then runs what the tap posted.
        shown.contentIntent.send();
        idle();
        Intent story = throughLauncher(StoryActivity.class);
        assertEquals(STORY, story.getStringArrayExtra("arg_story_urls")[0]);
        assertEquals(0, PushManager.getInstance(app).getUnreadCount()); // the open marks it read
    }

    @Test
    public void openedRoutePushReachesTheRoutedScreen() {
        Bundle extras = new Bundle();
        extras.putString("com.urbanairship.actions", "{\"^d\":\"sydania://news/weather\"}");
        UAirship.a().p().deliver(extras, true);
        idle();

        // Passes only if WeatherActivity is among the activities started after the main screen;
        // the returned intent is not needed.
        throughLauncher(WeatherActivity.class);
    }

    @Test
    public void oneSignalProviderKeepsTheStoredTagsAndATapOnItsPushReachesTheStory() throws Exception {
        Prefs.putString("push_segmentation_tag_list", "[{\"tag\":\"sports\",\"title\":\"Sports\",\"status\":true}]");
        // A config parsed by Gson that names oneSignal both as the default and as the one
        // provider, so configure switches providers.
        PushManager.getInstance(app).configure(new Gson().fromJson(
                "{\"defaultProvider\":\"oneSignal\",\"providers\":[{\"name\":\"oneSignal\",\"appId\":\"sydania\"}]}", PushBehavior.class));
        // The stored tags must survive the switch: the OneSignal provider reports exactly the set
        // {sports}.
        assertEquals(Collections.singleton("sports"), PushManager.getInstance(app).getProvider().getTags());

        OneSignal.deliver("Flood warning", new JSONObject().put("story_url", STORY), false);
        Notification shown = shownNotification();
        assertEquals(R.drawable.client_ic_launcher, shown.getSmallIcon().getResId()); // the app's icon
        assertEquals("Flood warning", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        shown.contentIntent.send();
        idle();
        Intent story = throughLauncher(StoryActivity.class);
        assertEquals(STORY, story.getStringArrayExtra("arg_story_urls")[0]);
    }

    @Test
    public void inboxListsDeliveredMessagesWithTheirUnreadCount() {
        // A one-element array lets the anonymous receiver write the value; -1 stays if no
        // broadcast arrives.
        int[] broadcastCount = {-1};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The count travels as the unread_count extra; a broadcast without it also gives
                // -1.
                broadcastCount[0] = intent.getIntExtra("unread_count", -1);
            }
        }, new IntentFilter("push.UPDATE_UNREAD_COUNT"));
        // Each title serves as both inbox message id and alert, so the two messages get distinct
        // ids.
        for (String title : new String[] {"Flood warning", "School closed"}) {
            Bundle extras = new Bundle();
            extras.putString(PushMessage.EXTRA_INBOX_MESSAGE_ID, title);
            extras.putString(PushMessage.EXTRA_ALERT, title);
            extras.putString("story_url", STORY);
            UAirship.a().p().deliver(extras, false);
        }
        // One idle after both deliveries; the receiver keeps only the last count, which must be 2.
        idle();
        assertEquals(2, broadcastCount[0]);

        // setup() takes the activity through create, start and resume, so its list is built.
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        RecyclerView list = inbox.findViewById(R.id.frn_inbox_list);
        // RecyclerView creates its rows only once measured and laid out, so the list gets a 480 by
        // 1600 pixel frame here; measure(0, 0) passes unspecified specs.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView headline = list.getChildAt(i).findViewById(R.id.frn_text_story_headline);
            shown.append(headline != null && headline.isShown() ? headline.getText() + ";" : ""); // no image, still a headline
        }
        // The joined headlines serve as the failure message, so a miss shows what was listed.
        assertTrue(shown.toString(), shown.indexOf("Flood warning;") >= 0 && shown.indexOf("School closed;") >= 0);
        TextView ago = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.frn_ago); // just now, so "… ago"
        // The text must equal the plain frn_ago string, so the newest message reads as just now.
        assertTrue(ago.isShown() && ago.getText().toString().equals(inbox.getString(R.string.frn_ago)));
    }

    @Test
    public void weatherSubscriptionSendsThePlacesZipCode() throws Exception {
        // The subscription is polled for by reading the weather preferences back from the server
        // by GET.
        SevereWeatherPushHelper.subscribeForLocation();
        String user = UserManager.getInstance(app).getUser().getUrl();
        String[] sent = new String[1];
        // The assignment inside the lambda keeps the last body read; get returns null on any
        // failure, so polling goes on until the server answers or 200 rounds of idle() and a 25 ms
        // sleep, at least five seconds, run out.
        await(() -> (sent[0] = get("https://platform.news.example/api/users/" + user + "/preferences/weather")) != null);

        // The body serves as the failure message; 62701 must also reach the provider as a tag with
        // F in front.
        assertTrue(sent[0], sent[0].contains("62701"));
        assertTrue(PushManager.getInstance(app).getProvider().getTags().contains("F62701"));
    }

    @Test
    public void closingsSubscriptionSendsTheChosenOrganizations() throws Exception {
        boolean[] subscribed = {false};
        // The flag is set only on success; a failure leaves it false, so await runs out and the
        // later check of the closings preferences decides.
        ClosingPushHelper.subscribe(Collections.singletonList("org-7"), new ClosingPushHelper.ClosingPushListener() {
            @Override
            public void onSubscribed() {
                subscribed[0] = true;
            }

            @Override
            public void onSubscribeFailed() {
            }
        });
        await(() -> subscribed[0]);

        String user = UserManager.getInstance(app).getUser().getUrl();
        // The chosen organization must appear quoted, as a JSON string, in the stored closings
        // preferences.
        assertTrue(get("https://platform.news.example/api/users/" + user + "/preferences/closings").contains("\"org-7\""));
    }

    /** The one notification in the shade. */
    private Notification shownNotification() {
        // Every notification posted through the NotificationManager, read from Robolectric's
        // shadow.
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one is allowed: none or a second one fails the test here.
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    /** Follows the launcher the push started to the main screen, and that to the screen it opens. */
    private Intent throughLauncher(Class<? extends Activity> target) {
        // getNextStartedActivity removes the intent it returns, so each call moves on, and it
        // gives null once none are left.
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
        // The ready flag is set before LauncherActivity is built; the next started intent must
        // then be FranklyNewsActivity.
        App.setReady(true);
        Robolectric.buildActivity(LauncherActivity.class, launch).setup();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(FranklyNewsActivity.class.getName(), main.getComponent().getClassName());
        Robolectric.buildActivity(FranklyNewsActivity.class, main).setup();
        idle();
        // Drains the started intents until one names the target class; intents without a component
        // and other screens are skipped, and running out throws AssertionError.
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(target.getName())) {
                return next;
            }
        }
        throw new AssertionError(target.getSimpleName() + " not started");
    }

    private static void idle() {
        // Runs the tasks on the main looper that are due now, including ones they post; a
        // postDelayed task whose time has not come stays queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Returns quietly after 200 tries even if done never holds; the caller's own assertions
        // then fail.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(25);
        }
    }

    private static String get(String url) {
        // A plain GET through URL.openStream; readAllBytes needs Java 9 or later, and the stream
        // is closed by the try.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as an HTTP error status or an unreachable server, gives null,
            // which the await callers read as not yet.
            return null;
        }
    }
}
