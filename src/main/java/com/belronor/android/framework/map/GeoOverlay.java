/*
 * Declares a named map overlay that can be placed at a position with a range, and enabled or
 * disabled.
 */
package com.belronor.android.framework.map;

import com.google.android.gms.maps.model.LatLng;

public interface GeoOverlay {

	public abstract String getName();

	public abstract void setLocation(LatLng position, double range);

	public abstract void enable();

	public abstract void disable();

	public abstract boolean isActive();

}
