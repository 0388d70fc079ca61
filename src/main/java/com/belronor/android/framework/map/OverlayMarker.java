package com.belronor.android.framework.map;

import com.google.android.gms.maps.model.LatLng;

public interface OverlayMarker {

	public abstract String getId();

	/**
	 * The position is a Google Maps LatLng, and range is passed along with it.
	 */
	public abstract void setPosition(LatLng position, double range);

	public abstract void remove();

	public abstract void hide();

	public abstract boolean isVisible();

}
