/*
 * Robolectric tests for the storm cell overlay, with network data served by StandInServer from
 * stubs/server-data. The first two tests build a WsiMapView only to take its settingsHolder, turn
 * "stormtracks" on, and start a GeoDataOverlay on the layers base URL. They then poll the main
 * looper until a listener update arrives or about five seconds pass. One checks the parsed items'
 * order, region hit tests and parceling; the other turns the overlay off right after start and
 * expects no update. The third test parses the stubbed storm cells file directly and checks that a
 * callout hidden straight after being shown leaves the view's child count unchanged.
 */
package com.belronor.android.framework.map.overlay.geodata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.WsiMapView;
import com.belronor.android.framework.map.overlay.GeoCalloutListener;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.MapSettings;
import com.belronor.android.framework.map.settings.geodata.GeoOverlaySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GeoDataOverlayTest {

    @Test
    public void aTurnedOnOverlayLoadsItsObjectsIntoOverlayItems() throws Exception {
        StandInServer.start(new File("stubs/server-data"));
        final MapSettings[] settings = new MapSettings[1];
        // The anonymous subclass's instance initializer runs after WsiMapView's constructor and
        // copies settingsHolder out. The one-element array lets the inner class write to a final
        // local.
        new WsiMapView(RuntimeEnvironment.getApplication(), null) {{
            settings[0] = settingsHolder;
        }};
        GeoOverlaySettings geoSettings = settings[0].getSetting(GeoOverlaySettings.class);
        // Enabled before the overlay is built and started.
        geoSettings.setOverlayEnabled(geoSettings.getOverlay("stormtracks"), true, null);
        GeoDataOverlay overlay = new GeoDataOverlay(RuntimeEnvironment.getApplication(), settings[0],
                "http://data-services.belronor.com/tiles/layers/en-us/");
        final List<GeoDataCollection> loaded = new ArrayList<>();
        overlay.addListener(new GeoOverlayUpdateListener() {
            @Override
            public void onGeoOverlayUpdateStarted(GeoDataType type, String overlayIdentifier) {
            }

            @Override
            public void onGeoOverlayUpdated(GeoDataType type, String overlayIdentifier, GeoDataCollection collection) {
                // Each update is checked to be the stormtracks overlay of storm cells before it is
                // recorded.
                assertEquals(GeoDataType.STORM_CELLS, type);
                assertEquals("stormtracks", overlayIdentifier);
                loaded.add(collection);
            }

            @Override
            public void onGeoOverlayUpdateFailed(GeoDataType type, String overlayIdentifier) {
            }
        });

        overlay.start();
        // Up to 100 rounds of 50 ms, about five seconds. The sleep gives background loading time,
        // and idle runs whatever has been posted to the main looper.
        for (int i = 0; i < 100 && loaded.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        overlay.destroy();

        // The category 4 cell orders before the category 1 one, and is hit where it stands.
        List<GeoOverlayItem> items = loaded.get(0).createOverlayItems();
        assertEquals(2, items.size());
        assertEquals("cell-2", items.get(0).getGeoObject().getId());
        assertEquals(4, items.get(0).getGeoObject().asEWSDStormCell().getCategory());
        // The box from 40.1,-82.9 to 40.3,-82.7 contains the first cell, whose latitude 40.2 is
        // checked below. The second cell must fall outside it.
        assertTrue(items.get(0).isInRegion(new LatLngBounds(new LatLng(40.1, -82.9), new LatLng(40.3, -82.7)), null, null));
        assertTrue(!items.get(1).isInRegion(new LatLngBounds(new LatLng(40.1, -82.9), new LatLng(40.3, -82.7)), null, null));

        // Items survive the saved state a shown callout is kept in.
        Bundle state = new Bundle();
        state.putParcelableArrayList("items", new ArrayList<>(items));
        // Writing the Bundle to a Parcel and reading it back with this class's loader runs the
        // items' real Parcelable code, which the Bundle's in-memory map alone would not.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        List<GeoOverlayItem> back = restored.getParcelableArrayList("items");
        assertEquals(4, back.get(0).getGeoObject().asEWSDStormCell().getCategory());
        assertEquals(40.2, back.get(0).getGeoObject().getPosition().latitude, 1e-9);
    }

    @Test
    public void anOverlayTurnedOffWhileItsObjectsLoadShowsNone() throws Exception {
        StandInServer.start(new File("stubs/server-data"));
        final MapSettings[] settings = new MapSettings[1];
        new WsiMapView(RuntimeEnvironment.getApplication(), null) {{
            settings[0] = settingsHolder;
        }};
        GeoOverlaySettings geoSettings = settings[0].getSetting(GeoOverlaySettings.class);
        geoSettings.setOverlayEnabled(geoSettings.getOverlay("stormtracks"), true, null);
        GeoDataOverlay overlay = new GeoDataOverlay(RuntimeEnvironment.getApplication(), settings[0],
                "http://data-services.belronor.com/tiles/layers/en-us/");
        final List<String> updated = new ArrayList<>();
        overlay.addListener(new GeoOverlayUpdateListener() {
            @Override
            public void onGeoOverlayUpdateStarted(GeoDataType type, String overlayIdentifier) {
            }

            @Override
            public void onGeoOverlayUpdated(GeoDataType type, String overlayIdentifier, GeoDataCollection collection) {
                updated.add(overlayIdentifier);
            }

            @Override
            public void onGeoOverlayUpdateFailed(GeoDataType type, String overlayIdentifier) {
            }
        });

        overlay.start();
        // Turned off straight after start, before the looper is idled, so any load already under
        // way completes while the overlay is disabled.
        geoSettings.setOverlayEnabled(geoSettings.getOverlay("stormtracks"), false, null);
        for (int i = 0; i < 100 && updated.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        overlay.destroy();

        // Over the full wait, no update may have been delivered.
        assertTrue(updated.isEmpty());
    }

    @Test
    public void aCalloutHiddenRightAfterItIsShownStaysHidden() throws Exception {
        WsiMapView view = new WsiMapView(RuntimeEnvironment.getApplication(), null);
        // Runs whatever the view posted during construction before the child count is taken.
        shadowOf(Looper.getMainLooper()).idle();
        String json = new String(java.nio.file.Files.readAllBytes(new File(
                "stubs/server-data/data-services.belronor.com/tiles/layers/en-us/stormcells/objects").toPath()), "UTF-8");
        List<GeoOverlayItem> items = GeoDataCollection.parse(GeoDataType.STORM_CELLS, json).createOverlayItems();
        GeoCalloutListener map = (GeoCalloutListener) view.getWSIMap();
        // Baseline count taken before the callout, then compared after show, hide and a second of
        // looper time.
        int children = view.getChildCount();

        map.showGeoCallout(items, new LatLng(40.2, -82.8));
        map.hideGeoCallout(false);
        // A full second of looper time lets any delayed work scheduled by the show run after the
        // hide; the count must still match the baseline.
        shadowOf(Looper.getMainLooper()).idleFor(1, java.util.concurrent.TimeUnit.SECONDS);

        assertEquals(children, view.getChildCount());
    }
}
