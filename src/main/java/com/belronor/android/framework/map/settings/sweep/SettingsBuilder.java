package com.belronor.android.framework.map.settings.sweep;

/**
 * Responsible for making sweeping animation settings snapshot
 */
public interface SettingsBuilder {

    /**
     * Builds SettingsSnapshot instance from collected settings, if some settings were changed
     * since previous snapshot was built, otherwise just returns the latest snapshot.
     */
    SettingsSnapshot build();

    /**
     * Sets new layer settings, if layer was changed since current snapshot was built.
     */
    SettingsBuilder setLayer(LayerSettings layer);

    /**
     * Sets new display mode, if display mode mode was changed since current snapshot was built.
     */
    SettingsBuilder setDisplayMode(PlaybackMode displayModeMode);

    /**
     * Sets new time direction, if time direction was changed since current snapshot was built.
     */
    SettingsBuilder setTimeDirection(TimeDirection timeDirection);

    /**
     * Sets new grid type, if grid type was changed since current snapshot was built.
     */
    SettingsBuilder setGridType(GridType gridType);
}
