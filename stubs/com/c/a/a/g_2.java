// Stand-in for the WDT map-overlay SDK (weather layers drawn on Google Maps from a data service, not rebuilt
// here): it keeps the keys, view and map it is given and hands out animators that draw nothing but tell the time
// listener their frame times while they play.
package com.c.a.a;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

public final class g_2 {
    private static final g_2 INSTANCE = new g_2();

    private String appId;
    private String appKey;
    private MapView mapView;
    private i timeListener;
    private GoogleMap map;

    private g_2() { }

    /** The instance. */
    public static g_2 a() {
        return INSTANCE;
    }

    /** The app id. */
    public void a(String appId) {
        this.appId = appId;
    }

    /** The app key. */
    public void b(String appKey) {
        this.appKey = appKey;
    }

    /** The map view and the listener of the animation's time. */
    public void a(MapView mapView, i timeListener) {
        this.mapView = mapView;
        this.timeListener = timeListener;
    }

    /** The map drawn on. */
    public void a(GoogleMap map) {
        this.map = map;
    }

    /** An animator of this layer under this overlay. */
    public h a(String overlayName, String layerId) {
        return new h(timeListener);
    }
}
