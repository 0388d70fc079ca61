package com.belronor.android.framework.map.settings.sweep;

/**
 * Listener for changes of the sweeping animation settings
 */
public interface SettingsListener {

	/**
	 * Called with the snapshot of the changed settings
	 */
	void onRasterLayerSettingsChanged(SettingsSnapshot snapshot);
	
}
