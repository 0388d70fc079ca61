/*
 * Identifies an overlay through a wrapped category: the id is the category's name, and equality
 * and hash follow the wrapped category.
 */
package com.belronor.android.framework.map;

import com.belronor.android.framework.map.settings.geodata.GeoOverlayCategory;

class OverlayRef implements OverlayIdentifier {

	private GeoOverlayCategory layer;

	OverlayRef(GeoOverlayCategory layer) {
		this.layer = layer;
	}

	@Override
	public String getId() {
		// Uses the category's name rather than its id as the identifier.
		return layer.getName();
	}

	/**
	 * After release, equals matches only other released refs and hashCode gives 31 (31 * 1 + 0).
	 */
	void release() {
		layer = null;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		OverlayRef other = (OverlayRef) obj;
		if (layer == null) {
			if (other.layer != null)
				return false;
		} else if (!layer.equals(other.layer))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((layer == null) ? 0 : layer.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return getId();
	}
}
