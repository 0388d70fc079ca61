/*
 * Maps grid names to grid types, and each type to the drawable resource of its grid.
 */
package com.belronor.android.framework.map.settings.sweep;

import com.belronor.android.framework.R;

/** Grid type for sweep animated radar images. */
public enum GridType {

    NONE,

    CIRCLE {
        @Override
        public int getResourceId() {
            return R.drawable.sweeping_radar_grid_rings;
        }
    },

    DIAGONAL {
        @Override
        public int getResourceId() {
            return R.drawable.sweeping_radar_grid_diagonal;
        }
    };

    public static GridType parse(String grid) {
        try {
            // Matching ignores case, so circle gives CIRCLE; a null or unknown name gives NONE
            // instead of throwing.
            return grid != null ? GridType.valueOf(grid.toUpperCase()) : NONE;
        } catch (IllegalArgumentException e) {
            return NONE;
        }
    }

    /**
     * NONE uses this default; CIRCLE and DIAGONAL override it.
     */
    public int getResourceId() {
        return R.drawable.sweep_none_grid;
    }

}
