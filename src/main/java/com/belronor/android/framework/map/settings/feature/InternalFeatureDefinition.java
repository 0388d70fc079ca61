package com.belronor.android.framework.map.settings.feature;

/**
 * A marker interface for internal features.
 */
public interface InternalFeatureDefinition extends  FeatureDefinition {}
