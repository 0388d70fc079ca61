/*
 * Checks that a raster layer overlay, built from the settings a map view derives from the
 * framework config, loads its selected layer's frames from a tiles URL served by the
 * StandInServer. Results and shown frames reach the test through two listeners that run on the
 * main looper. The first test therefore starts the overlay, then sleeps and drains that looper
 * until a result arrives, and only then asserts. The second test calls loadFrames directly against
 * a path the server has no data for.
 */
package com.belronor.android.framework.map.overlay.rasterlayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belronor.android.framework.map.WsiMapView;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;
import com.belronor.android.framework.map.settings.MapSettings;
import com.belronor.android.framework.map.settings.sweep.LayerSettings;
import com.belronor.android.framework.map.settings.sweep.SettingsEditor;
import com.belronor.android.framework.map.settings.sweep.TimeDirection;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RasterLayerOverlayTest {

    // The LayerTilesURL of master_map_config.xml as InrixSettings reads it.
    private static final String TILES_URL = "http://data-services.belronor.com/tiles/layers/en-us/";

    /**
     * Started once for the whole class; the server answers from the files under stubs/server-data.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start(new File("stubs/server-data"));
    }

    /**
     * The settings a map view builds from the framework's config (no SDK key: the undefined one).
     */
    private static MapSettings settings() {
        // A one-element array lets the anonymous subclass's instance initializer pass out
        // settingsHolder, a field read from inside a subclass, because a captured local cannot be
        // reassigned.
        final MapSettings[] settings = new MapSettings[1];
        new WsiMapView(RuntimeEnvironment.getApplication(), null) {{
            settings[0] = settingsHolder;
        }};
        return settings[0];
    }

    @Test
    public void theSelectedLayerFetchesItsFramesFromTheTilesUrl() throws Exception {
        MapSettings settings = settings();
        LayerSettings layer = settings.getSetting(SettingsEditor.class).getLayer();
        RasterLayerOverlay overlay = new RasterLayerOverlay(settings, new UrlTileSourceLoader(TILES_URL));
        final List<RasterLayerUpdateResult> results = new ArrayList<>();
        overlay.addListener(new RasterLayerResultListener() {
            @Override
            public void onRasterLayerUpdated(RasterLayerUpdateResult result) {
                results.add(result);
            }
        });
        final List<Long> shown = new ArrayList<>();
        overlay.addListener(new RasterLayerUpdateListener() {
            @Override
            public void onRasterLayerUpdateStarted() {
            }

            @Override
            public void onRasterLayerFrameShown(int index, int count, long time) {
                shown.add(time);
            }
        });

        overlay.start();
        // Up to 100 rounds of 50 ms, about five seconds in all; each round drains the main looper
        // so posted listener calls run, and the loop stops at the first result.
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Destroyed before the assertions, so the overlay stops even when one of them fails.
        overlay.destroy();

        assertEquals(RasterLayerUpdateResult.Status.SUCCESS, results.get(0).getStatus());
        assertEquals(layer, results.get(0).getLayer());
        assertEquals(1765800600000L, (long) shown.get(0)); // the newest frame is shown first
        // Frames come oldest first, 300000 ms (five minutes) apart; index 2 is the newest, the
        // frame shown first.
        assertEquals(Arrays.asList(1765800000000L, 1765800300000L, 1765800600000L), results.get(0).getFrames());
        ITileMap newest = overlay.loadFrames(layer, TimeDirection.PAST).get(2);
        // The tile URL is the base, then radar, then the frame time, then the third argument (5)
        // ahead of the first two (9, 12).
        assertEquals(TILES_URL + "radar/1765800600000/5/9/12.png", newest.getTileUrl(9, 12, 5));
    }

    @Test
    public void aLayerTheServiceDoesNotKnowFails() throws Exception {
        MapSettings settings = settings();
        LayerSettings layer = settings.getSetting(SettingsEditor.class).getLayer();
        RasterLayerOverlay overlay = new RasterLayerOverlay(settings, new UrlTileSourceLoader(TILES_URL + "missing/"));

        // Under the missing/ base the server has nothing, and loadFrames answers null rather than
        // throwing.
        assertEquals(null, overlay.loadFrames(layer, TimeDirection.PAST));
    }
}
