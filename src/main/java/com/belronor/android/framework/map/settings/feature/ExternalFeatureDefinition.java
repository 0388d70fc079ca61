package com.belronor.android.framework.map.settings.feature;

/**
 * A marker interface for external features.
 */
public interface ExternalFeatureDefinition extends FeatureDefinition {}
