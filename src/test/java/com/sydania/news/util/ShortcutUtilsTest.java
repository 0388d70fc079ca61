/*
 * Checks that ShortcutUtils.publishShortcuts, called on a plain Activity built and set up by
 * Robolectric, leaves ShortcutManager holding dynamic shortcuts whose ids are exactly the five
 * named, one for each feature the test expects from the config.
 */
package com.sydania.news.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShortcutUtilsTest {
    @Test
    public void publishesAShortcutForEachFeatureOfTheConfig() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShortcutUtils.publishShortcuts(activity);

        Set<String> ids = new HashSet<>();
        // The ids go into a set, so their order does not matter and a repeated id counts once.
        for (ShortcutInfo info : activity.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            ids.add(info.getId());
        }
        assertEquals(Set.of("shortcut_weather", "shortcut_traffic", "shortcut_radar", "shortcut_search",
                "shortcut_closings"), ids);
    }
}
