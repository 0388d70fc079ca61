package com.belronor.android.framework.map.settings.feature;

/**
 * Represents an external feature definition.
 */
class ExternalFeature extends BasicFeatureDefinition implements ExternalFeatureDefinition {

    /**
     * The value for an external feature.
     */
    @SuppressWarnings("unused")
    private final String externalValue;

    /**
     * FeatureFactory builds this only when externalValue is non-empty. The value plays no part in
     * equals or hashCode.
     */
    ExternalFeature(String name,
                    String key,
                    String externalValue,
                    FeatureStatus status) {

        super(name, key, status);

        this.externalValue = externalValue;
    }

}
