/*
 * Decides per layer whether a playback mode applies: STATIC accepts every layer, even null, and
 * LOOPING accepts only non-null layers flagged as looping.
 */
package com.belronor.android.framework.map.settings.sweep;

public enum PlaybackMode {
	STATIC {
		@Override
		public boolean appliesTo(final LayerSettings layer) {
			return true;
		}
	},

	LOOPING {
		@Override
		public boolean appliesTo(final LayerSettings layer) {
			return layer == null ? false : layer.isLooping();
		}
	};

  public abstract boolean appliesTo(final LayerSettings layer);
}
