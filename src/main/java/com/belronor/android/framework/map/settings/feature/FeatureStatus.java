package com.belronor.android.framework.map.settings.feature;

import android.text.TextUtils;

/**
 * Represents a status of {@link FeatureDefinition}.
 */
public enum FeatureStatus {
    /** Feature is enabled. */
    ENABLED,
    /** Feature is disabled. */
    DISABLED,
    /**
     * BasicFeatureDefinition treats this value as not enabled.
     */
    IAPCONFIRMATION;

    /**
     * Parses a string value as a status and returns appropriate value.
     *
     * @param value string representation of  status
     * @return {@link FeatureStatus}
     * @throws IllegalArgumentException if status is unknown OR empty
     */
    public static FeatureStatus parse(String value) {
        // Null and empty are both rejected.
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("Unsupported feature status " + value);
        }

        for (FeatureStatus status : FeatureStatus.values()) {
            // Matching ignores case, so "enabled" and "ENABLED" both give ENABLED. No trimming is
            // done, so " enabled" is rejected.
            if (status.name().equalsIgnoreCase(value)) {
                return status;
            }
        }

        throw new IllegalArgumentException("Unsupported feature status " + value);
    }
}
