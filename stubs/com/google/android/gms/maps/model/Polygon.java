// Stand-in for Google Play services maps' Polygon: an outline the map holds.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<LatLng> points;
    private final int strokeColor;

    public Polygon(PolygonOptions options) {
        points = new ArrayList<>(options.points);
        strokeColor = options.strokeColor;
    }
}
