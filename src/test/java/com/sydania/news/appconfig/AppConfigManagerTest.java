/*
 * Loads the app config through the AppConfigManager singleton from StandInServer, which serves the
 * files under stubs/server-data, and checks the merged section list. Each test starts the server
 * and calls load with a callback whose onLoaded counts down a latch. It then waits up to 20
 * seconds on that latch. onError does nothing, so a failed load shows only as await returning
 * false and assertTrue failing. The singleton keeps its config between loads, and the second test
 * relies on that.
 */
package com.sydania.news.appconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sydania.news.model.config.Section;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppConfigManagerTest {

    @Test
    public void loadAddsTheCustomersExtendedSectionsAfterTheirHomePageIndex() throws Exception {
        StandInServer.start(new File("stubs/server-data"));
        final CountDownLatch loaded = new CountDownLatch(1);
        AppConfigManager.getInstance().load(new AppConfigManager.ConfigCallback() {
            @Override
            public void onLoaded(boolean updated) {
                loaded.countDown();
            }

            @Override
            public void onError(String message) {
            }
        });
        assertTrue(loaded.await(20, TimeUnit.SECONDS));

        // homePageIndex 2 puts the section at position 3, after the home page's entry.
        List<Section> sections = AppConfigManager.getInstance().getCurrentConfig().sections;
        assertEquals("Weekend", sections.get(3).title);
        // Ten sections in all, the extended ones included. The second test expects this same count
        // after two loads.
        assertEquals(10, sections.size());
        // the affiliate's site config, read at each load, turns adaptive streaming on
        assertTrue(AppConfigManager.getInstance().getCurrentConfig().abrStreamingEnabled);
    }

    @Test
    public void aSecondLoadKeepsOneCopyOfTheExtendedSections() throws Exception {
        StandInServer.start(new File("stubs/server-data"));
        // Two loads run in a row on the same singleton. If the extended sections were added again
        // on each load, the count would go past the ten seen after one load.
        for (int i = 0; i < 2; i++) {
            // A new latch is made on each pass, since a CountDownLatch cannot be reset once it
            // reaches zero.
            final CountDownLatch loaded = new CountDownLatch(1);
            AppConfigManager.getInstance().load(new AppConfigManager.ConfigCallback() {
                @Override
                public void onLoaded(boolean updated) {
                    loaded.countDown();
                }

                @Override
                public void onError(String message) {
                }
            });
            assertTrue(loaded.await(20, TimeUnit.SECONDS));
        }

        assertEquals(10, AppConfigManager.getInstance().getCurrentConfig().sections.size());
    }
}
