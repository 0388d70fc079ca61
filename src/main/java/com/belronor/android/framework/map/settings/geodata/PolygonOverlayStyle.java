package com.belronor.android.framework.map.settings.geodata;

/**
 * How a polygon overlay is drawn.
 */
public class PolygonOverlayStyle {
}
