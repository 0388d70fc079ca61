/*
 * Robolectric test that initializes MapSettingsManager from SdkMapConfig.create and checks the
 * settings built from the map configs. It covers the SettingsEditor's ordered layer keys; the
 * radar layer's label, alpha, alpha curve and unit label; and that radar is the source layer. It
 * also checks the watches and warnings overlay's name, polling interval and membership in radar's
 * geo objects, and which overlays start enabled. The plain Application class is configured, so
 * Robolectric creates no app-specific application.
 */
package com.belronor.android.framework.map;

import android.app.Application;

import com.belronor.android.framework.map.settings.AlphaCurve;
import com.belronor.android.framework.map.settings.geodata.GeoObject;
import com.belronor.android.framework.map.settings.geodata.GeoOverlaySettings;
import com.belronor.android.framework.map.settings.sweep.LayerSettings;
import com.belronor.android.framework.map.settings.sweep.SettingsEditor;
import com.belronor.android.framework.map.settings.units.UnitSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapSettingsManagerTest {

    @Test
    public void mapConfigsParseIntoLayerAndOverlaySettings() {
        MapSettingsManager manager = new MapSettingsManager(RuntimeEnvironment.getApplication());
        manager.initialize(SdkMapConfig.create("no key"));

        SettingsEditor layers = manager.getSetting(SettingsEditor.class);
        // The list is compared in order, so the layer map must keep insertion order, with NONE
        // first.
        assertEquals(Arrays.asList("NONE", "radarprecipitation", "radarandsatellite", "satelliteclouds"),
                new ArrayList<>(layers.getLayerMap().keySet()));
        LayerSettings radar = layers.getLayerMap().get("radarprecipitation");
        assertEquals("Radar", radar.getLanguageLabel(null));
        assertEquals(70, radar.getStyle().getAlpha());
        assertSame(AlphaCurve.PERCENT, radar.getStyle().getAlphaCurve());
        assertEquals("legendsprecipitation", radar.getUnitLabel(manager.getSetting(UnitSettings.class)));
        // assertSame requires the source layer to be the very instance stored in the layer map,
        // not an equal copy.
        assertSame(radar, layers.getSourceLayer());

        GeoOverlaySettings overlays = manager.getSetting(GeoOverlaySettings.class);
        GeoObject warnings = overlays.getOverlay("watcheswarnings");
        assertEquals("Watches and warnings", warnings.getName());
        // 600000 ms is ten minutes.
        assertEquals(600000, warnings.getPollingInterval().toMillis());
        assertTrue(radar.getGeoObjects().contains(warnings));
        // The default layer turns its overlays on; an overlay of a group only when chosen.
        assertTrue(overlays.isEnabled("stormtracks"));
        assertFalse(overlays.isEnabled("lightning"));
    }
}
