package com.belronor.android.framework.map.settings.sweep;

/**
 * Immutable snapshot of sweeping animation settings
 */
public interface SettingsSnapshot  {

    /**
     * Returns layer settings for the snapshot
     */
    LayerSettings getLayer();

    /**
     * Returns time direction for the snapshot
     */
    TimeDirection getTimeDirection();

    /**
     * Returns display mode for the snapshot
     */
    PlaybackMode getDisplayMode();

    /**
     * Returns grid type for the snapshot
     */
    GridType getGridType();

}
