package com.belronor.android.framework.map.settings.feature;

/**
 * Represents an internal feature definition.
 */
class InternalFeature extends BasicFeatureDefinition implements InternalFeatureDefinition {

    /**
     * The value for an internal feature.
     */
    @SuppressWarnings("unused")
    private final String internalValue;

    /**
     * FeatureFactory builds this only when internalValue is non-empty and externalValue is empty.
     */
    InternalFeature(String name,
                    String key,
                    String internalValue,
                    FeatureStatus status) {
        super(name, key, status);
        this.internalValue = internalValue;
    }

}
