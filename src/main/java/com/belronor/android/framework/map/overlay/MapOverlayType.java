/*
 * Lists the map view's overlay layers and builds the MapOverlay for each one. The raster and geo
 * data constants hand back the instances passed to them, while the location constant wraps the
 * user location source in a new pin overlay. That private overlay keeps at most one marker at the
 * current location. It refreshes the marker when started or when the pin is toggled, and removes
 * it on stop.
 */
package com.belronor.android.framework.map.overlay;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belronor.android.framework.map.overlay.geodata.GeoDataOverlay;
import com.belronor.android.framework.map.overlay.location.model.UserLocationSource;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerOverlay;
import com.belronor.android.framework.map.settings.MapSettings;

/**
 * The overlays of a map view, bottom to top.
 */
public enum MapOverlayType {
    RASTER_LAYER_OVERLAY {
        @Override
        public MapOverlay createOverlay(Context context, RasterLayerOverlay rasterOverlay, GeoDataOverlay geoDataOverlay, UserLocationSource locationSource, MapSettings settings) {
            return rasterOverlay;
        }
    },
    GEO_DATA_OVERLAY {
        @Override
        public MapOverlay createOverlay(Context context, RasterLayerOverlay rasterOverlay, GeoDataOverlay geoDataOverlay, UserLocationSource locationSource, MapSettings settings) {
            return geoDataOverlay;
        }
    },
    LOCATION_BASED_OVERLAY {
        @Override
        public MapOverlay createOverlay(Context context, RasterLayerOverlay rasterOverlay, GeoDataOverlay geoDataOverlay, UserLocationSource locationSource, MapSettings settings) {
            return new LocationOverlay(locationSource);
        }
    };

    /**
     * RASTER_LAYER_OVERLAY and GEO_DATA_OVERLAY return the instance passed in, so repeated calls
     * share one object. LOCATION_BASED_OVERLAY builds a new overlay on each call.
     */
    public abstract MapOverlay createOverlay(Context context, RasterLayerOverlay rasterOverlay, GeoDataOverlay geoDataOverlay, UserLocationSource locationSource, MapSettings settings);

    /**
     * A pin on the user's location, shown on start while the pin is wanted.
     */
    private static class LocationOverlay extends MapOverlay {
        private final UserLocationSource source;
        /**
         * Starts true, so a started overlay shows its pin until setShowPin(false) is called.
         */
        private boolean showPin = true;
        /**
         * Only one marker is held. update and onStop remove it before doing anything else.
         */
        private Marker pin;

        LocationOverlay(UserLocationSource source) {
            this.source = source;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Runs after super.onStart, so isCancelled is already false and the pin can be added.
            update();
        }

        @Override
        public void onStop() {
            super.onStop();
            // Called after super.onStop has cancelled the overlay, this takes the marker off the
            // map. A later onStart adds it again.
            removePin();
        }

        @Override
        public void setShowPin(boolean show) {
            showPin = show;
            update();
        }

        @Override
        public LatLng getPinPosition() {
            return source.getLocation();
        }

        /**
         * Always drops the old marker first, so a toggle or restart never leaves two pins. It then
         * adds a marker only if the pin is wanted, the overlay is started, a map and a location
         * exist, and the controller allows pins.
         */
        private void update() {
            removePin();
            // controller is null before attach and after onDestroy, and then no map is touched.
            final GoogleMap map = controller != null ? controller.getMap() : null;
            final LatLng location = source.getLocation();
            if (showPin && !isCancelled() && map != null && location != null && controller.isShowPinEnabled()) {
                pin = map.addMarker(new MarkerOptions().position(location));
            }
        }

        private void removePin() {
            if (pin != null) {
                pin.remove();
                pin = null;
            }
        }
    }
}
