package com.belronor.android.framework.map.settings.geodata;

/**
 * Gives every kind of polygon the same plain style.
 */
public class GeoOverlayStyleProvider {
    private final PolygonOverlayStyle style = new PolygonOverlayStyle();

    public PolygonOverlayStyle getStyle(GeoObjectType type) {
        return style;
    }
}
