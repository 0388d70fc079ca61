package com.belronor.android.framework.map.settings.feature;

/**
 * Represents a basic feature definition.
 */
class BasicFeatureDefinition implements FeatureDefinition {

    /**
     * The name of the feature.
     */
    final String name;

    /**
     * The key of the feature; equality is based on it.
     */
    final String key;

    private final FeatureStatus status;

    /**
     * Constructs a new basic feature definition.
     *
     * @param name The name of the feature.
     * @param key The key of the feature.
     * @param status The status of the feature.
     */
    BasicFeatureDefinition(String name,
                           String key,
                           FeatureStatus status) {
        this.name = name;
        this.key = key;
        this.status = status;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isEnabled() {
        // Only ENABLED counts. DISABLED, IAPCONFIRMATION and a null status all report false.
        return FeatureStatus.ENABLED == status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (null == o)
            return false;

        // The exact class must match, so an internal and an external feature with the same key are
        // not equal. Name and status are ignored.
        if (getClass() != o.getClass())
            return false;

        final BasicFeatureDefinition other = (BasicFeatureDefinition) o;

        if (null == key) {

            if (null != other.key) {
                return false;
            }

        } else if (!key.equals(other.key)) {
            return false;
        }

        return true;
    }

    /**
     * Uses only key, to stay consistent with equals. A null key hashes to 31 * 1 + 0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;

        int result = 1;

        result = prime * result + (null == key ? 0 : key.hashCode());

        return result;
    }

}
