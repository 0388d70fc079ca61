/*
 * Exercises SettingsActivity's preference screens by row title and checks that each choice reaches
 * its store: push tags at the provider, quiet time and caption settings in preferences. open
 * builds the activity and reads the fragment at android.R.id.content. It can also click a row that
 * opens a sub-screen and read the fragment again. find walks the list adapter's items, and click
 * performs a preference's click against its screen. Dialog choices are made through Robolectric's
 * dialog shadows and then applied by idling the main looper.
 */
package com.sydania.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sydania.news.R;
import com.sydania.news.push.PushManager;
import com.sydania.news.util.CaptionPreferences;
import com.sydania.news.util.DateUtils;
import com.sydania.news.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Opens the settings (the push provider has taken off by then) and the screen behind a row titled so. */
    private static PreferenceFragment open(String row) {
        // The looper is idled before the activity is built, so the push provider's start-up work
        // has run by then.
        ShadowLooper.idleMainLooper();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        if (row != null) {
            click(settings, row);
            // Opening a sub-screen replaces the fragment through a posted transaction, so the
            // looper is idled and the fragment is looked up again instead of reusing settings.
            ShadowLooper.idleMainLooper();
        }
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void click(PreferenceFragment screen, CharSequence title) {
        find(screen, title).performClick(screen.getPreferenceScreen());
    }

    private static Preference find(PreferenceFragment screen, CharSequence title) {
        // Items are compared by title alone, so the first preference with that title wins; a title
        // that matches nothing fails the test with an AssertionError naming it.
        for (int i = 0; i < screen.getListView().getAdapter().getCount(); i++) {
            Object item = screen.getListView().getAdapter().getItem(i);
            if (item instanceof Preference && title.equals(((Preference) item).getTitle())) {
                return (Preference) item;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void aPushTagSwitchAddsAndRemovesTheTagAtTheProvider() {
        PreferenceFragment settings = open(null);
        Context app = RuntimeEnvironment.getApplication();
        // The first click switches the tag on at the provider and the second switches it off
        // again, so each assertion reads the provider's tag set after a toggle.
        click(settings, "Breaking news");
        assertTrue(PushManager.getInstance(app).getProvider().getTags().contains("breaking-news"));

        click(settings, "Breaking news");
        assertFalse(PushManager.getInstance(app).getProvider().getTags().contains("breaking-news"));
    }

    @Test
    public void quietTimeIsStoredAndReadBack() {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceFragment quietTime = open(app.getString(R.string.frn_quiet_time_title));
        // The quiet-time sub-screen also has a row with this same title, and it is clicked there
        // before its "From" row.
        click(quietTime, app.getString(R.string.frn_quiet_time_title));
        click(quietTime, "From");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TimePicker) Shadows.shadowOf(dialog).getView()).setHour(23);
        // Confirming the time dialog stores the start as DateUtils.timeOfDayMillis for 23:00,
        // which the next assertion compares against the stored long.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(DateUtils.timeOfDayMillis(23, 0),
                Prefs.getLong(app.getString(R.string.frn_setting_key_quiet_time_from), 0));

        // Reopening the settings reads the stored time back into a fresh "From" row rather than
        // using the old screen.
        Preference from = find(open(app.getString(R.string.frn_quiet_time_title)), "From");
        TextView time = from.getView(null, new FrameLayout(app)).findViewById(R.id.pref_time);
        // 23:00 is shown as "11:00" in a 12-hour display, so only the start of the text is
        // checked.
        assertTrue(time.getText().toString(), time.getText().toString().startsWith("11:00"));
    }

    @Test
    public void captionChoicesAreStoredAndReadBack() {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceFragment captions = open("Closed captions");
        click(captions, "Closed captions");
        assertTrue(CaptionPreferences.isCaptionEnabled(app));

        click(captions, "Text size");
        AlertDialog sizes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the third entry of the size list.
        Shadows.shadowOf(sizes).clickOnItem(2);
        // The list posts its dismiss to a window that isn't laid out here.
        sizes.dismiss();
        ShadowLooper.idleMainLooper();
        // The expected size is 0.0533 × 20 / 15, about 0.0711, compared within 0.0001.
        assertEquals(0.0533f * 20 / 15, CaptionPreferences.getCaptionTextSize(app), 0.0001f);
    }
}
