/*
 * Holds one set of sweep settings captured by SettingsBuilderImpl. Besides the four values it
 * exposes, it records the layer's style alpha at construction, so two snapshots of the same layer
 * taken before and after an alpha change compare unequal, though getLayer returns the same object.
 */
package com.belronor.android.framework.map.settings.sweep;

class SettingsSnapshotImpl implements SettingsSnapshot {

    private final LayerSettings layer;
    private final PlaybackMode displayMode;
    private final TimeDirection timeDirection;
    private final GridType gridType;
    /**
     * Exposed by no getter; only equals and hashCode use it.
     */
    private final int transparencyValue;

    SettingsSnapshotImpl(LayerSettings layer,
            TimeDirection timeDirection, PlaybackMode displayMode, GridType gridType) {
        this.layer = layer;
        // Read once here, so later alpha changes on the layer leave this snapshot as it is; -1
        // stands for no layer.
        transparencyValue = layer == null ? -1 : layer.getStyle().getAlpha();
        this.timeDirection = timeDirection;
        this.displayMode = displayMode;
        this.gridType = gridType;
    }

    @Override
    public LayerSettings getLayer() {
        return layer;
    }

    @Override
    public TimeDirection getTimeDirection() {
        return timeDirection;
    }

    @Override
    public PlaybackMode getDisplayMode() {
        return displayMode;
    }

    @Override
    public GridType getGridType() {
        return gridType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        SettingsSnapshotImpl other = (SettingsSnapshotImpl)o;
        if (layer == null) {
            if (other.layer != null) {
                return false;
            }
        } else if (!layer.equals(other.layer)) {
            return false;
        }
        // Mode, direction and grid values are compared by reference.
        if (displayMode != other.displayMode) {
            return false;
        }
        if (timeDirection != other.timeDirection) {
            return false;
        }
        if (gridType != other.gridType) {
            return false;
        }
        if (transparencyValue != other.transparencyValue) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((layer == null) ? 0 : layer.hashCode());
        result = prime * result + ((displayMode == null) ? 0 : displayMode.hashCode());
        result = prime * result + ((timeDirection == null) ? 0 : timeDirection.hashCode());
        result = prime * result + ((gridType == null) ? 0 : gridType.hashCode());
        // The captured alpha is hashed too, matching equals.
        result = prime * result + transparencyValue;
        return result;
    }

    @Override
    public String toString() {
        return SettingsSnapshotImpl.class.getSimpleName() + " [mLayer=" + layer
                + ", mLayerDataTimeDirection=" + timeDirection
                + ", mLayerDataDisplayMode=" + displayMode
                + "]";
    }

}
