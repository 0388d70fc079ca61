/*
 * Caches a settings snapshot and makes a new one only after a setter reports a change. Each setter
 * compares its value with the stored one and clears dirty on change; build then creates a snapshot
 * and sets dirty, so repeated builds return the same object until the next change.
 */
package com.belronor.android.framework.map.settings.sweep;

public class SettingsBuilderImpl implements SettingsBuilder {

    private LayerSettings layer;
    private PlaybackMode displayMode;
    private TimeDirection timeDirection;
    private GridType gridType;

    /**
     * True while snapshot matches the stored settings; starts false, so the first build creates a
     * snapshot even with every field null.
     */
    private boolean dirty = false;
    private SettingsSnapshot snapshot;
    /**
     * Style alpha of the layer when last seen, or -1 for no layer; lets setLayer notice an alpha
     * change on the same layer instance.
     */
    private int transparencyValue;

    @Override
    public SettingsSnapshot build() {
        if (!dirty) {
            snapshot = new SettingsSnapshotImpl(layer, timeDirection, displayMode, gridType);
            dirty = true;
        }
        return snapshot;
    }

    @Override
    public SettingsBuilder setLayer(LayerSettings layer) {

        int transparency = -1;

        // When the same layer reference is passed again, only a change in its style alpha marks
        // the snapshot stale; for example, alpha moving from 50 to 70 since the last call does.
        if ((this.layer == null || this.layer.equals(layer)) && this.layer == layer) {
            if (this.layer != null) {
                transparency = this.layer.getStyle().getAlpha();
            }
            if (transparencyValue == transparency) {
                return this;
            }
        } else {
            // A different layer is always stored and marks the snapshot stale.
            this.layer = layer;
            if (this.layer != null) {
                transparency = this.layer.getStyle().getAlpha();
            }
        }

        transparencyValue = transparency;
        dirty = false;
        return this;
    }

    @Override
    public SettingsBuilder setDisplayMode(PlaybackMode displayModeMode) {
        // Compared by reference, as in the time direction and grid type setters below.
        if (displayMode != displayModeMode) {
            displayMode = displayModeMode;
            dirty = false;
        }
        return this;
    }

    @Override
    public SettingsBuilder setTimeDirection(TimeDirection timeDirection) {
        if (this.timeDirection != timeDirection) {
            this.timeDirection = timeDirection;
            dirty = false;
        }
        return this;
    }

    @Override
    public SettingsBuilder setGridType(GridType gridType) {
        if (this.gridType != gridType) {
            this.gridType = gridType;
            dirty = false;
        }
        return this;
    }

}
