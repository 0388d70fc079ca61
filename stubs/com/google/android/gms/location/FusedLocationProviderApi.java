// Stand-in for Google Play services' fused location provider: answers from Android's LocationManager (whose fixes a
// Robolectric run can set), over its GPS and network providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest fix any provider holds, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        Location newest = null;
        for (String provider : PROVIDERS) {
            Location location = manager(client).getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /** A null looper delivers on the calling thread's looper. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(client, callback);
        LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        listeners.put(callback, listener);
        for (String provider : PROVIDERS) {
            if (manager(client).getAllProviders().contains(provider)) {
                // The request is never read: each present provider reports every fix (0 ms, 0 m),
                // where Play services paces updates by the request's priority and intervals.
                manager(client).requestLocationUpdates(provider, 0L, 0.0f, listener, looper != null ? looper : Looper.myLooper());
            }
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            manager(client).removeUpdates(listener);
        }
    }
}
