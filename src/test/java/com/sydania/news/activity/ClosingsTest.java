/*
 * Drives the closings screen and its settings screen against the StandInServer. The list tests
 * start the activity, wait for rows, and lay the list out so view holders exist. They then check
 * row texts and that text colours contrast enough with the colour the screen is painted with. The
 * settings tests click an organization and poll the server until the choice arrives there, or
 * filter for a name that matches nothing. The failure test points the server at a directory
 * without data and restores it afterwards.
 */
package com.sydania.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydania.news.App;
import com.sydania.news.R;
import com.sydania.news.fragment.OrganizationListFragment;
import com.sydania.news.identity.UserManager;
import com.sydania.news.util.Prefs;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ClosingsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start(new File("stubs/server-data"));
    }

    /**
     * Up to 100 rounds, each advancing the main looper by 100 ms and sleeping 50 ms so background
     * loads can post their results; it gives up silently, leaving the next assertion to fail.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    @Test
    public void theListShowsTheClosingsOfTheChosenOrganizations() throws Exception {
        // Saving organization 201 before the activity starts makes it the saved entry at the top
        // of the list.
        Prefs.putString("checked_organization", "201");
        ClosingActivity activity = Robolectric.buildActivity(ClosingActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.frn_recycler_view_closings);
        await(() -> list.getAdapter().getItemCount() > 0);

        // The saved organization first, under its title, then the others.
        assertEquals(activity.getString(R.string.frn_saved_organization), text(list, 0, R.id.frn_text_title));
        assertEquals("Riverton Public Library", text(list, 1, R.id.frn_text_name));
        assertEquals(activity.getString(R.string.frn_other_organization), text(list, 2, R.id.frn_text_title));

        // Every row's text reads clearly on the colour the screen is painted with.
        int background = ((ColorDrawable) ((View) list.getParent().getParent()).getBackground()).getColor();
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        for (int id : new int[] {R.id.frn_text_name, R.id.frn_text_county, R.id.frn_text_status, R.id.frn_text_comments}) {
            // Each detail text needs a contrast of at least 3:1 against that colour.
            assertTrue(contrast(((TextView) row.findViewById(id)).getCurrentTextColor(), background) >= 3);
        }
        assertTrue(contrast(((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.frn_text_title)).getCurrentTextColor(), background) >= 3);

        // The toolbar shows the screen's own title only, not the app's label beside it.
        assertTrue(TextUtils.isEmpty(((Toolbar) activity.findViewById(R.id.frn_toolbar)).getTitle()));
    }

    @Test
    public void aFailedLoadSaysSoReadablyOnThePaintedColour() throws Exception {
        // A directory without data makes the closings load fail; the finally block points the
        // server back at stubs/server-data for later tests.
        StandInServer.start(new File("target/no-server-data"));
        try {
            ClosingActivity activity = Robolectric.buildActivity(ClosingActivity.class).setup().get();
            View empty = activity.findViewById(R.id.frn_layout_empty);
            // The empty layout becomes visible once loading has failed.
            await(() -> empty.getVisibility() == View.VISIBLE);
            TextView message = activity.findViewById(R.id.frn_text_empty);
            assertEquals(activity.getString(R.string.frn_error_message_loading_organization_failed), message.getText().toString());
            // Dark text would reach only 3.7:1 on the primary colour.
            int background = ((ColorDrawable) ((View) empty.getParent()).getBackground()).getColor();
            for (int id : new int[] {R.id.frn_text_empty, R.id.frn_text_edit_preferences, R.id.frn_text_try_again}) {
                // Each message line needs a contrast of at least 4.5:1.
                assertTrue(contrast(((TextView) activity.findViewById(id)).getCurrentTextColor(), background) >= 4.5);
            }
        } finally {
            StandInServer.start(new File("stubs/server-data"));
        }
    }

    /** The contrast ratio of text, blended by its alpha over the background, to that background (WCAG). */
    static double contrast(int text, int background) {
        // Index 0 holds the luminance of the blended text, and index 1 that of the background.
        double[] luminance = new double[2];
        for (int i = 0; i < 2; i++) {
            // The background counts as opaque, so blending it with itself at alpha 1 leaves it
            // unchanged; its own alpha is ignored.
            double alpha = i == 0 ? Color.alpha(text) / 255.0 : 1;
            int colour = i == 0 ? text : background;
            for (int shift : new int[] {16, 8, 0}) {
                // Shifts 16, 8 and 0 select red, green and blue; each channel is blended linearly
                // and scaled to the range 0 to 1.
                double c = ((colour >> shift & 0xFF) * alpha + (background >> shift & 0xFF) * (1 - alpha)) / 255;
                // The sRGB transfer curve: small values scale linearly, and larger ones follow the
                // power curve.
                c = c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
                // Relative-luminance weights for red, green and blue, summing to 1.
                luminance[i] += (shift == 16 ? 0.2126 : shift == 8 ? 0.7152 : 0.0722) * c;
            }
        }
        // Lighter over darker, with 0.05 added to each, so the order of the arguments does not
        // matter; white on black gives (1 + 0.05) / (0 + 0.05) = 21, and equal colours give 1.
        return (Math.max(luminance[0], luminance[1]) + 0.05) / (Math.min(luminance[0], luminance[1]) + 0.05);
    }

    @Test
    public void withNothingSavedTheSettingsHeaderStandsOutFromTheList() throws Exception {
        ClosingActivity activity = Robolectric.buildActivity(ClosingActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.frn_recycler_view_closings);
        await(() -> list.getAdapter().getItemCount() > 0);

        // With no organization saved, the first row is the header pointing to the settings.
        assertEquals(activity.getString(R.string.frn_closings_settings), text(list, 0, R.id.frn_text_get_started));
        TextView header = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.frn_text_get_started);
        int background = ((ColorDrawable) ((View) list.getParent().getParent()).getBackground()).getColor();
        // The header's text colour only has to differ from the background.
        assertNotEquals(background, header.getCurrentTextColor());
    }

    private static String text(RecyclerView list, int position, int id) {
        // Measuring with unspecified specs, then laying out in a 1000 by 5000 box, creates view
        // holders for the early positions so findViewHolderForAdapterPosition finds them.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void aNewChoiceIsSavedAndSentToThePlatform() throws Exception {
        ClosingSettingActivity activity = Robolectric.buildActivity(ClosingSettingActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // The settings list is ready once it shows four entries.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);

        // The row at position 2 is the organization with id 201 in the server's data.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals("201", Prefs.getString("checked_organization", ""));

        String user = UserManager.getInstance(App.getAppContext()).getUser().getUrl();
        String[] sent = {""};
        // Polls the server's closings preferences for the user until they mention 201; the
        // one-element array lets the lambda keep the last body for the assertion message.
        await(() -> (sent[0] = get("https://platform.news.example/api/users/" + user + "/preferences/closings")).contains("201"));
        assertTrue(sent[0], sent[0].contains("\"organizations\":[\"201\"]"));
    }

    @Test
    public void aSearchWithoutMatchSaysSoNotThatLoadingFailed() throws Exception {
        ClosingSettingActivity activity = Robolectric.buildActivity(ClosingSettingActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);

        ((OrganizationListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frn_fragment_closing_settings))
                .filterOrganizations("no such school");
        // The empty view must show the no-match message, not the loading-failure one.
        assertEquals(activity.getString(R.string.frn_message_empty_organization_search), ((TextView) list.getEmptyView()).getText());
    }

    /**
     * Any failure reads as an empty body, so a poll that hits one simply keeps waiting.
     */
    private static String get(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
