package com.belronor.android.framework.map;

import android.content.Context;
import android.os.Bundle;

import com.belronor.android.framework.map.overlay.GeoCalloutListener;
import com.belronor.android.framework.map.overlay.geodata.GeoCalloutContentView;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.MapSettings;

import java.util.List;

/**
 * Interface for callout factory class that creates callout
 * content for specific geo objects.
 */
public interface GeoCalloutFactory {

    /**
     * Creates callout content instance.
     *
     * @param context  {@link Context}
     * @param settings application settings
     * @param geoItems {@link List} of {@link GeoOverlayItem} objects
     *                 for that callout should be created.
     * @param data     data loaded by the {@link DataLoader} for the callout.
     * @param extras   extra parameters passed to the callout.
     * @param listener {@link GeoCalloutListener} of the callout.
     * @return instance of {@link GeoCalloutContentView} class as geo
     *         callout content view.
     */
    GeoCalloutContentView createCallout(Context context, MapSettings settings,
                                        List<GeoOverlayItem> geoItems, Object data, Bundle extras, GeoCalloutListener listener);

    /**
     * GeoCalloutView uses true to pick the layout with title, close button and loading indicator;
     * false gives the full-screen layout.
     */
    boolean isCacheable();

    /**
     * GeoCalloutView checks this on back: true dismisses, false keeps the callout open while still
     * consuming the key.
     */
    boolean isRetryable();

}
