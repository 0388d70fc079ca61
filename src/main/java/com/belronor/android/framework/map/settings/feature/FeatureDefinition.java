package com.belronor.android.framework.map.settings.feature;

/**
 * A common feature interface.
 */
public interface FeatureDefinition {

    /**
     * Returns feature's name.
     *
     * @return The feature's name.
     */
    String getName();

    /**
     * Returns whether the feature's status is enabled.
     *
     * @return Whether the feature's status is enabled.
     */
    boolean isEnabled();

}
