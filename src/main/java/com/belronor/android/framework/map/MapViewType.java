/*
 * Maps each supported map display mode to its GoogleMap map type constant, and parses mode names
 * from strings.
 */
package com.belronor.android.framework.map;

import com.google.android.gms.maps.GoogleMap;

import java.util.Locale;

public enum MapViewType {
    HYBRID {
        @Override
        int getValue() {
            return GoogleMap.MAP_TYPE_HYBRID;
        }
    },
    NORMAL {
        @Override
        int getValue() {
            return GoogleMap.MAP_TYPE_NORMAL;
        }
    },
    SATELLITE {
        @Override
        int getValue() {
            return GoogleMap.MAP_TYPE_SATELLITE;
        }
    },
    TERRAIN {
        @Override
        int getValue() {
            return GoogleMap.MAP_TYPE_TERRAIN;
        }
    },
    NONE {
        @Override
        int getValue() {
            return GoogleMap.MAP_TYPE_NONE;
        }
    };

    /**
     * Package-private, so only this package sees the raw GoogleMap constant.
     */
    abstract int getValue();

    /**
     * Matching ignores case and uses Locale.US, so upper-casing does not vary with the device
     * locale. "satellite" gives SATELLITE, while null or an unknown name such as "road" gives
     * NORMAL.
     */
    public static MapViewType fromString(String type) {
        if (type != null) {
            try {
                return valueOf(type.toUpperCase(Locale.US));
            } catch (IllegalArgumentException ignore) {
            }
        }
        return NORMAL;
    }
}
