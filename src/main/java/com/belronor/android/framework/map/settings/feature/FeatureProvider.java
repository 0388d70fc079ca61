package com.belronor.android.framework.map.settings.feature;

import com.belronor.android.framework.map.settings.MapSetting;

/**
 * A map setting that reports, by feature name, whether a feature is enabled.
 */
public interface FeatureProvider extends MapSetting {

    /**
     * Returns whether the named feature is enabled.
     *
     * @param featureName Name of the feature
     * @return true If feature is enabled
     */

    boolean isFeatureEnabled(String featureName);

}
