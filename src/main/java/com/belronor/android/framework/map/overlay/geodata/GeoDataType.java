/*
 * Lists the geo data kinds with their numeric ids, callout title strings and overlay settings.
 * fromId maps a configured number to a constant. Every constant shares the same text callout
 * factory and returns no data loader. The nested settings classes hold whether selecting an item
 * centres the map, and fixed sizes for drawing weather fronts.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.DataLoader;
import com.belronor.android.framework.map.GeoCalloutFactory;
import com.belronor.android.framework.map.overlay.GeoCalloutListener;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.MapSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The kinds of geo data, by the OverlayIndex of the overlay definitions.
 */
public enum GeoDataType {
    UNKNOWN(0, R.string.geo_callout_title_unknown, false),
    STORM_CELLS(1, R.string.geo_callout_title_storm_cells, true),
    PRESSURE_CENTERS(4, R.string.geo_callout_title_pressure_centers, false);

    private final int id;
    private final int titleRes;
    private final OverlaySettings overlaySettings;

    /**
     * Each constant gets its own OverlaySettings, built once when the enum is initialised.
     */
    GeoDataType(int id, int titleRes, boolean centerOnSelection) {
        this.id = id;
        this.titleRes = titleRes;
        this.overlaySettings = new OverlaySettings(centerOnSelection);
    }

    /**
     * UNKNOWN for an id no type has.
     */
    public static GeoDataType fromId(int id) {
        // A linear search over the constants. For example, 4 gives PRESSURE_CENTERS, while 2 or 3
        // fall through to UNKNOWN.
        for (GeoDataType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * The items carry all their callout shows, so no type loads more.
     */
    public DataLoader getDataLoader(MapSettings settings) {
        return null;
    }

    public GeoCalloutFactory getContentFactory(MapSettings settings) {
        return TEXT_CALLOUT;
    }

    /**
     * The items are not consulted, so every list gets the same type title. GeoDataOverlay uses
     * this title for a marker whose item has no text.
     */
    public String getTitle(Context context, List<GeoOverlayItem> items) {
        return context.getString(titleRes);
    }

    public OverlaySettings getGeoOverlaySettings() {
        return overlaySettings;
    }

    public static class OverlaySettings {
        private final boolean centerOnSelection;
        /**
         * One instance per OverlaySettings, and its values never change.
         */
        private final WeatherFrontSettings weatherFrontSettings = new WeatherFrontSettings();

        OverlaySettings(boolean centerOnSelection) {
            this.centerOnSelection = centerOnSelection;
        }

        public boolean isCenterOnSelection() {
            return centerOnSelection;
        }

        public WeatherFrontSettings getWeatherFrontSettings() {
            return weatherFrontSettings;
        }
    }

    /**
     * Token spacing and line width of weather fronts, in pixels.
     */
    public static class WeatherFrontSettings {
        public double getSpacing() {
            return 60;
        }

        public double getStrokeWidth() {
            return 3;
        }
    }

    /**
     * Shows the callout texts of the items, one item a paragraph.
     */
    private static final GeoCalloutFactory TEXT_CALLOUT = new GeoCalloutFactory() {
        @Override
        public GeoCalloutContentView createCallout(Context context, MapSettings settings, List<GeoOverlayItem> geoItems,
                                                   Object data, Bundle extras, GeoCalloutListener listener) {
            // Items whose callout text is null are skipped. If none remain, the text view is
            // empty.
            final List<String> texts = new ArrayList<>();
            for (GeoOverlayItem item : geoItems) {
                final String text = item.getCalloutText(settings, context);
                if (text != null) {
                    texts.add(text);
                }
            }
            final TextView textView = new TextView(context);
            // Puts a blank line between paragraphs, so texts A and B become A, two newlines, then
            // B.
            textView.setText(TextUtils.join("\n\n", texts));
            final GeoCalloutContentView content = new GeoCalloutContentView(context);
            content.addView(textView);
            return content;
        }

        @Override
        public boolean isCacheable() {
            return true;
        }

        @Override
        public boolean isRetryable() {
            return true;
        }
    };
}
