/*
 * Keeps the location-rings choice as a LocationFix name in SharedPreferences, under a key taken
 * from string resources. setEnabled stores RINGS or NOTHING and then tells every registered
 * listener the new value in registration order. isEnabled answers a different question: whether
 * the "LocationRings" feature is switched on by the FeatureProvider. A new listener is sent the
 * current state as soon as it is added.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.location.LocationFix;
import com.belronor.android.framework.map.settings.MapSettings;
import com.belronor.android.framework.map.settings.feature.FeatureProvider;
import com.belronor.android.framework.map.settings.location.LocationListener;
import com.belronor.android.framework.map.settings.location.LocationSettings;

import java.util.LinkedHashSet;
import java.util.Set;

public class LocationRingsSettings extends BaseSettings implements LocationSettings {
    private final String locationKey;
    private final Set<LocationListener> listeners = new LinkedHashSet<>();

    LocationRingsSettings(Context context, MapSettings settingsRegistry, SharedPreferences preferences) {
        super(context, settingsRegistry, preferences);
        locationKey = this.context.getString(R.string.location_based_overlay_key);
    }

    @Override
    public ElementConfigurator getConfigurator() {
        return null;
    }

    @Override
    public boolean isTracking() {
        // Tracking is true only when the stored name resolves to RINGS; with nothing stored the
        // lookup receives null.
        return LocationFix.RINGS == LocationFix.fromName(preferences.getString(locationKey, null));
    }

    @Override
    public void setEnabled(boolean enabled) {
        // This writes the user's choice, while isEnabled reads the feature flag, so
        // setEnabled(true) does not make isEnabled return true.
        saveLocationOverlay(enabled ? LocationFix.RINGS : LocationFix.NOTHING);
    }

    public LocationFix getLocationOverlay() {
        LocationFix locationFix = isTracking() ? LocationFix.RINGS : LocationFix.NOTHING;

        return locationFix;
    }

    @Override
    public boolean isEnabled() {
        FeatureProvider featureProvider = settingsRegistry.getSetting(FeatureProvider.class);
        return featureProvider.isFeatureEnabled("LocationRings");
    }

    private void saveLocationOverlay(LocationFix locationOverlay) {
        // apply() updates the in-memory preferences at once and writes to disk later, so listeners
        // notified next already see the new value through isTracking.
        preferences.edit().putString(locationKey, locationOverlay.name()).apply();
        notifyListeners(locationOverlay);
        onLocationOverlayChanged(locationOverlay);
    }

    private void notifyListeners(LocationFix locationFix) {
        // Listeners are called while the lock is held, so a listener that adds or removes
        // listeners on another thread waits until notification ends.
        synchronized (listeners) {
            for (LocationListener listener : listeners) {
                listener.onLocationChanged(locationFix);
            }
        }
    }

    private void onLocationOverlayChanged(LocationFix locationFix) {}

    @Override
    public void addListener(LocationListener listener) {
        synchronized (listeners) {
            // Only a newly added listener gets the initial callback; adding the same listener
            // again neither duplicates it nor calls it.
            if (listeners.add(listener)) {
                listener.onLocationChanged(getLocationOverlay());
            }
        }
    }

    @Override
    public void removeListener(LocationListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
