/*
 * Callback interface that receives each new location fix as a LocationFix.
 */
package com.belronor.android.framework.map.settings.location;

import com.belronor.android.framework.map.overlay.location.LocationFix;

public interface LocationListener {
	void onLocationChanged(LocationFix loc);
}
