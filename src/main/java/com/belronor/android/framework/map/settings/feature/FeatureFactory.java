package com.belronor.android.framework.map.settings.feature;

import android.text.TextUtils;

import java.util.List;

/**
 * Creates {@link FeatureDefinition}s with requested type.
 */
public final class FeatureFactory {

    /**
     * Creates {@link ExternalFeatureDefinition}, {@link InternalFeatureDefinition} or a basic
     * {@link FeatureDefinition} depending on set parameters.
     *
     * @param name The name of a feature.
     * @param status The status of a feature.
     * @param key The key of the feature.
     * @param externalValue The external value of a feature.
     * @param internalValue The internal value of a feature.
     * @return external, internal or basic feature definition depending on set parameters.
     * @throws IllegalArgumentException if the status is unknown or empty.
     */
    public static FeatureDefinition create(String name, String status, String key, String externalValue, String internalValue) {
        // The status is parsed first, so an unknown or empty status throws before any other
        // argument is looked at.
        FeatureStatus featureStatus = FeatureStatus.parse(status);

        // The external value is checked before the internal one. When both are set, an
        // ExternalFeature is returned and the internal value is dropped.
        if (!TextUtils.isEmpty(externalValue))
            return createExternal(name, key, externalValue, featureStatus);

        // An empty string counts as absent, the same as null.
        if (!TextUtils.isEmpty(internalValue))
            return createInternal(name, key, internalValue, featureStatus);

        // There is no internal or external value
        return new BasicFeatureDefinition(name, key, featureStatus);
    }

    /**
     * Creates new {@link FeatureDefinition} of GROUP type.
     *
     * @param name The name of the group.
     * @param key The key of the group.
     * @param features The list of {@link FeatureDefinition}s to add to the group.
     * @return The new {@link FeatureDefinition} of GROUP type.
     */
    public static FeatureDefinition createGroup(String name, String key, List<FeatureDefinition> features) {
        // The group status is always IAPCONFIRMATION, whatever the contained features report.
        return new FeatureGroup(name, key, features);
    }

    /**
     * Creates new {@link ExternalFeature} feature.
     * @param name The name of a feature.
     * @param key The key of the feature.
     * @param externalValue The external value of a feature.
     * @param status The status of a feature.
     * @return The new {@link ExternalFeature} feature.
     */
    private static ExternalFeature createExternal(String name, String key, String externalValue, FeatureStatus status) {
        return new ExternalFeature(name, key, externalValue, status);
    }

    /**
     * Creates new {@link InternalFeature} feature.
     * @param name The name of a feature.
     * @param key The key of the feature.
     * @param internalValue The internal value of a feature.
     * @param status The status of a feature.
     * @return The new {@link InternalFeature} feature.
     */
    private static InternalFeature createInternal(String name, String key, String internalValue, FeatureStatus status) {
        return new InternalFeature(name, key, internalValue, status);
    }

}
