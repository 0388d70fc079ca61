/*
 * Checks the weather screen, the severe-weather alerts screen and location search against the
 * bundled config and data from the server started from stubs/server-data. Screens are built with
 * Robolectric. awaitText repeatedly idles the main looper and collects the shown texts until an
 * expected string appears, and tests then assert on that list, on view positions or on pixels
 * drawn into bitmaps. tap climbs from a text to its nearest clickable ancestor, as a touch would.
 * The config field holds the live config object, which some tests change in place (an added place,
 * saved places in prefs) before building a screen.
 */
package com.sydania.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sydania.news.R;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.feed.FeedFetcher;
import com.sydania.news.fragment.SearchLocationFragment;
import com.sydania.news.fragment.WeatherFragment;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.conditions.ConditionsLocation;
import com.sydania.news.util.Prefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;

/** The weather, alerts and location search screens on the bundled config and the stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class WeatherScreensTest {
    /**
     * This is the same object the screens read, so a place added to its lists here is seen by
     * them, and one added by the search screen is seen here.
     */
    private AppConfig config;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once per class, before any setUp, so weather, alert and search requests are
        // answered from stubs/server-data.
        StandInServer.start(new File("stubs/server-data"));
    }

    @Before
    public void setUp() {
        // The bundled config is reloaded before each test and then read into the field.
        AppConfigManager.getInstance().initializeLocally();
        config = AppConfigManager.getInstance().getCurrentConfig();
    }

    /**
     * Pre-order walk adding the text of each TextView whose isShown() is true, meaning it and all
     * its ancestors are visible and attached; hidden rows are left out.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Returns the first shown TextView, depth-first, whose whole text equals the argument, or
     * null. A null result makes tap and alertRowColour fail with a NullPointerException.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the first shown text as a user would: the nearest view that takes clicks gets it. */
    private static void tap(Activity activity, String text) {
        // The text must be shown and sit under a view with a click listener, or the climb below
        // runs out of View parents.
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Lets the loads run and the main looper take their results until the text shows. */
    private static List<String> awaitText(Activity activity, String text) throws InterruptedException {
        // Up to 100 rounds. Each round idles the main looper for 100 ms of looper time, collects
        // the shown texts, then sleeps 50 ms of real time so background loads progress. The last
        // list is returned even if the text never showed, so callers that ignore the result use
        // this only as a wait and assert separately.
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 100 && !shown.contains(text); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            shown.clear();
            texts(activity.getWindow().getDecorView(), shown);
            Thread.sleep(50);
        }
        return shown;
    }

    @Test
    public void weatherScreenShowsTheTemperatureTheDailyForecastAndTheBlockTitles() throws Exception {
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();

        // The temperature comes from the server's weather data for the default place.
        List<String> shown = awaitText(activity, "34°");
        assertTrue(shown.toString(), shown.contains("34°"));
        // The forecast title is the resource string formatted with 5 days.
        assertTrue(shown.toString(), shown.contains(activity.getString(R.string.frn_x_day_forecast, 5)));
        assertTrue(shown.toString(), shown.contains("TUESDAY"));
        // The day's precipitation, low and high stand apart.
        ViewGroup day = (ViewGroup) find(activity.getWindow().getDecorView(), "TUESDAY").getParent();
        // Compares the child pairs (2, 3) and (3, 4) of the day's row: each later child must start
        // to the right of the earlier one's right edge, so none overlap.
        for (int i = 3; i < 5; i++) {
            assertTrue(day.getChildAt(i).getLeft() > day.getChildAt(i - 1).getRight());
        }
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(activity.getString(R.string.frn_your_default_location),
                activity.getString(R.string.frn_hourly_forecast), activity.getString(R.string.frn_radar), activity.getString(R.string.frn_sunrise))));
    }

    @Test
    public void weatherShownAgainWhileItsFeedsLoadShowsOneVideoForecastAndOneTodaysForecast() throws Exception {
        // The screen's loads wait until the test runs them.
        List<Runnable> loads = new ArrayList<>();
        // From here on, each AsyncTask's work is added to loads instead of running, so the test
        // decides when the screen's loads happen relative to refreshes.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        // A second place makes the header list it for the last step; it is added to the live
        // config before the screen is built so the screen sees it.
        config.currentConditionsLocations.add(new ConditionsLocation("Nowhere"));
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        // The fragment is found by its tag so refresh() can be called directly.
        WeatherFragment fragment = (WeatherFragment) activity.getSupportFragmentManager().findFragmentByTag("WeatherFragment");
        awaitText(activity, "34°");
        // What a pull to refresh does.
        fragment.refresh();
        awaitText(activity, "34°");
        // Runs the held loads in list order; their results are posted to the main looper and
        // delivered by the next awaitText.
        loads.forEach(Runnable::run);

        String video = activity.getString(R.string.frn_video_forecast);
        // After a refresh while loads were held, the video label and the text below it must each
        // appear exactly once, not once per load.
        List<String> shown = awaitText(activity, "Dana Reyes");
        assertEquals(shown.toString(), 1, Collections.frequency(shown, video));
        assertEquals(shown.toString(), 1, Collections.frequency(shown, "Dana Reyes"));

        // A pull while the video's result waits on the main looper: its load was for the blocks the pull empties.
        fragment.refresh();
        awaitText(activity, "34°");
        // The load held from the first pull runs; its result is still waiting on the main looper
        // when the next refresh empties the blocks.
        loads.forEach(Runnable::run);
        fragment.refresh();
        awaitText(activity, "34°");
        loads.forEach(Runnable::run);
        shown = awaitText(activity, "Dana Reyes");
        // The stale result must not add a second video block to the emptied screen.
        assertEquals(shown.toString(), 1, Collections.frequency(shown, video));

        // The same with a change to a place with no centre point: its weather fails, no new video load starts.
        fragment.refresh();
        awaitText(activity, "34°");
        // Tapping the current place's name opens the place list, where the added place appears.
        tap(activity, "Springfield");
        awaitText(activity, "Nowhere");
        loads.forEach(Runnable::run);
        // Choosing the added place after the held loads have run.
        tap(activity, "Nowhere");
        shown = awaitText(activity, "Nowhere");
        // No video label may be shown for the place whose weather failed.
        assertFalse(shown.toString(), shown.contains(video));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void placeHeaderListsTheSavedPlacesAndAChosenPlaceShowsItsWeather() throws Exception {
        // Two saved places go into Prefs as JSON, both named Springfield and each with a centre
        // point. The config is reloaded afterwards so it picks them up.
        Prefs.putString("user_saved_locations", "[{\"name\":\"Springfield, Missouri\",\"isUserAdded\":true,\"centerPoint\":"
                + "{\"latitude\":37.209999084472656,\"longitude\":-93.29000091552734}},{\"name\":\"Springfield, Massachusetts\","
                + "\"isUserAdded\":true,\"centerPoint\":{\"latitude\":42.1,\"longitude\":-72.59}}]");
        AppConfigManager.getInstance().initializeLocally();
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        // Waits until the alert row labelled with the watch kind is shown.
        awaitText(activity, "Watch");
        // Each alert row shows its kind's colour.
        assertEquals((int) config.weather.watchAlertColor, alertRowColour(activity, R.string.frn_severe_weather_alert_watch));

        // The header shows the current place's name; tapping it opens the list with the saved
        // places and the add entry.
        tap(activity, "Springfield");
        String addLocation = activity.getString(R.string.frn_add_location);
        List<String> shown = awaitText(activity, addLocation);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Springfield, Missouri", "Springfield, Massachusetts", addLocation)));

        // Picking the Missouri place loads its weather, which has a 52° temperature and warning
        // and advisory alerts.
        tap(activity, "Springfield, Missouri");
        shown = awaitText(activity, "Advisory");
        assertTrue(shown.toString(), shown.contains("52°"));
        assertEquals((int) config.weather.warningAlertColor, alertRowColour(activity, R.string.frn_severe_weather_alert_warning));
        assertEquals((int) config.weather.advisoryAlertColor, alertRowColour(activity, R.string.frn_severe_weather_alert_advisory));
    }

    /**
     * Climbs from the alert's title to the nearest clickable row, draws the row into an ARGB
     * bitmap and returns the pixel at (1, 1), near the top-left corner where the row's colour
     * shows. The row must have a non-zero size, or createBitmap throws. Native graphics mode on
     * the calling tests is what makes the drawn pixels real.
     */
    private static int alertRowColour(Activity activity, int title) {
        View row = find(activity.getWindow().getDecorView(), activity.getString(title));
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        Bitmap drawn = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(drawn));
        return drawn.getPixel(1, 1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void alertsScreenShowsTheAlertUnderItsCategoryInItsColour() throws Exception {
        // get() blocks until the weather for the selected place has loaded, so the alerts screen
        // is built after the data is there.
        LatLng location = config.getSelectedLatLng();
        FeedFetcher.loadWeatherAsync(location, config.weather.getWeatherProvider(), RuntimeEnvironment.getApplication()).get();

        // The last argument picks the watch category for the screen.
        SevereWeatherAlertActivity activity = Robolectric.buildActivity(SevereWeatherAlertActivity.class,
                SevereWeatherAlertActivity.newIntent(RuntimeEnvironment.getApplication(), location, "watch")).setup().get();

        List<String> shown = awaitText(activity, "WINTER STORM WATCH");
        assertTrue(shown.toString(), shown.contains("WINTER STORM WATCH"));

        // The row's icon sits on a disc of the watch colour, which shows around it.
        View row = find(activity.getWindow().getDecorView(), "WINTER STORM WATCH");
        // Climbs from the title until an ancestor contains the alert icon, which makes that
        // ancestor the row.
        while (row.findViewById(R.id.frn_image_alert) == null) {
            row = (View) row.getParent();
        }
        View icon = row.findViewById(R.id.frn_image_alert);
        Bitmap drawn = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        icon.draw(new Canvas(drawn));
        // Samples at the icon's horizontal centre, one eighth of the way down, where the disc
        // shows around the icon. For a 48 by 48 icon that is pixel (24, 6).
        assertEquals((int) config.weather.watchAlertColor, drawn.getPixel(icon.getWidth() / 2, icon.getHeight() / 8));

        // The tabs without alerts say so, readable on the colour the screen is painted with.
        List<View> empty = new ArrayList<>();
        // getVisibility checks only each view's own flag, so an empty-state text in an off-screen
        // tab still counts.
        for (View view : withId(activity.getWindow().getDecorView(), R.id.frn_text_empty, new ArrayList<View>())) {
            if (view.getVisibility() == View.VISIBLE) {
                empty.add(view);
            }
        }
        assertFalse(empty.isEmpty());
        // The empty text's parent must have a plain ColorDrawable background, or the cast throws;
        // the ratio must be at least 3 against it.
        int background = ((ColorDrawable) ((View) empty.get(0).getParent()).getBackground()).getColor();
        assertTrue(ClosingsTest.contrast(((TextView) empty.get(0)).getCurrentTextColor(), background) >= 3);
    }

    /**
     * Pre-order walk collecting every view with the given id, the root included, into the list it
     * returns.
     */
    private static List<View> withId(View view, int id, List<View> out) {
        if (view.getId() == id) {
            out.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            withId(((ViewGroup) view).getChildAt(i), id, out);
        }
        return out;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void alertTabsReadWholeBesideDotsOfTheirOwnCategoryColours() throws Exception {
        // The same coordinates as the saved Missouri place, built directly instead of read from
        // the config.
        LatLng location = new LatLng(37.21f, -93.29f);
        FeedFetcher.loadWeatherAsync(location, config.weather.getWeatherProvider(), RuntimeEnvironment.getApplication()).get();

        SevereWeatherAlertActivity activity = Robolectric.buildActivity(SevereWeatherAlertActivity.class,
                SevereWeatherAlertActivity.newIntent(RuntimeEnvironment.getApplication(), location, "warning")).setup().get();

        TabLayout tabs = activity.findViewById(R.id.frn_tabs);
        // Index 2 of getCompoundDrawables is the right-hand drawable, the tab's dot; the first and
        // third tabs are compared.
        Drawable warningDot = ((TextView) tabs.getTabAt(0).getCustomView()).getCompoundDrawables()[2];
        Drawable advisoryDot = ((TextView) tabs.getTabAt(2).getCustomView()).getCompoundDrawables()[2];
        // Different colour filters mean each dot is tinted with its own category's colour.
        assertNotEquals(warningDot.getColorFilter(), advisoryDot.getColorFilter());

        // On a phone's width and density each tab reads its label whole on one line, beside its dot.
        awaitText(activity, "Advisories");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each tab's label must fit on one line at this width and density.
            assertEquals(1, ((TextView) tabs.getTabAt(i).getCustomView()).getLineCount());
        }
    }

    @Test
    public void placeAddedThroughSearchIsSavedAndListedBackOnTheWeatherScreen() throws Exception {
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        awaitText(weather, "34°");
        tap(weather, "Springfield");
        String addLocation = weather.getString(R.string.frn_add_location);
        awaitText(weather, addLocation);
        tap(weather, addLocation);
        // Tapping the add entry starts the search for a result; the recorded intent is used both
        // to build the search screen and to return its result.
        ShadowActivity.IntentForResult search = Shadows.shadowOf(weather).getNextStartedActivityForResult();

        SearchLocationActivity activity = Robolectric.buildActivity(SearchLocationActivity.class, search.intent).setup().get();
        SearchLocationFragment fragment = (SearchLocationFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frn_fragment_locations);

        // Searching runs against the server's location data; the wait below holds until the
        // Missouri result is listed.
        fragment.search("Springfield");
        awaitText(activity, "Springfield, Missouri");
        ListView list = fragment.getListView();
        // The row at position 1 is clicked with its view taken from the adapter, and the checks
        // below show it is the Missouri place.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        // The new place is first in the saved list and is also in the live config's list, compared
        // with equals.
        ConditionsLocation added = AppConfig.loadSavedLocations().get(0);
        assertEquals("Springfield, Missouri", added.name);
        assertTrue(config.currentConditionsLocations.contains(added));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // Hands the search screen's result code and intent back to the weather screen, which must
        // then list the new place.
        Shadows.shadowOf(weather).receiveResult(search.intent, Shadows.shadowOf(activity).getResultCode(), Shadows.shadowOf(activity).getResultIntent());
        List<String> shown = awaitText(weather, "Springfield, Missouri");
        assertTrue(shown.toString(), shown.contains("Springfield, Missouri"));
    }
}
