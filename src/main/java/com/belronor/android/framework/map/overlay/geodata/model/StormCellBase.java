package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * A storm cell.
 */
public interface StormCellBase extends GeoObject {
}
