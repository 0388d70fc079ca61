package com.belronor.android.framework.map.overlay.location;

/**
 * What is drawn around the user's location.
 */
public enum LocationFix {
    NOTHING,
    RINGS;

    /**
     * NOTHING for null or a name no constant has.
     */
    public static LocationFix fromName(String name) {
        for (LocationFix fix : values()) {
            if (fix.name().equals(name)) {
                return fix;
            }
        }
        return NOTHING;
    }
}
