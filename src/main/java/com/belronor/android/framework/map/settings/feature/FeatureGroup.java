package com.belronor.android.framework.map.settings.feature;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a group of features.
 */
class FeatureGroup extends BasicFeatureDefinition implements FeatureGroupDefinition {
    /**
     * The group keeps its own copy of the list, so later changes to the caller's list do not show
     * here.
     */
    private final List<FeatureDefinition> features = new ArrayList<>();

    /**
     * Constructs a new feature group.
     * @param name The name of the group.
     * @param key The key of the group.
     * @param status The status of the group.
     * @param features The list of {@link FeatureDefinition} to add to the group.
     */
    private FeatureGroup(String name,
                         String key,
                         FeatureStatus status,
                         List<FeatureDefinition> features) {
        super(name, key, status);

        // A null list throws NullPointerException.
        this.features.addAll(features);
    }

    /**
     * Constructs a new feature group with {@link FeatureStatus#IAPCONFIRMATION} status.
     * @param name The name of the group.
     * @param key The key of the group.
     * @param features The list of {@link FeatureDefinition} to add to the group.
     */
    FeatureGroup(String name, String key, List<FeatureDefinition> features) {
        // Every group built this way reports isEnabled() as false, because IAPCONFIRMATION is not
        // ENABLED.
        this(name, key, FeatureStatus.IAPCONFIRMATION, features);
    }
}
