package com.belronor.android.framework.map.settings.geodata;

/**
 * Kinds of geo objects drawn as polygons.
 */
public enum GeoObjectType {
}
