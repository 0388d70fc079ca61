package com.belronor.android.framework.map.settings.feature;

/**
 * A marker interface for groups of features.
 */
public interface FeatureGroupDefinition extends FeatureDefinition {}
