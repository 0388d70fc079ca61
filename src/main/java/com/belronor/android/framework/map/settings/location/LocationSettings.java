/*
 * Declares a map setting that turns location on or off, reports whether tracking is active, and
 * registers LocationListener callbacks for fixes.
 */
package com.belronor.android.framework.map.settings.location;

import com.belronor.android.framework.map.settings.MapSetting;

public interface LocationSettings extends MapSetting {
	boolean isEnabled();

	void setEnabled(boolean enable);

	boolean isTracking();

	void addListener(LocationListener listener);

	void removeListener(LocationListener listener);
}
