/*
 * Pairs a unit with a count and converts them to milliseconds. Equality and hashing use both, so
 * changing the unit through setUnit changes how an interval compares and hashes.
 */
package com.belronor.android.framework.map.settings;

/**
 * A polling interval as configured, e.g. 5 MIN.
 */
public class Interval {
    private IntervalUnit unit;
    private final int value;

    public Interval(IntervalUnit unit, int value) {
        this.unit = unit;
        this.value = value;
    }

    public IntervalUnit getUnit() {
        return unit;
    }

    public void setUnit(IntervalUnit unit) {
        this.unit = unit;
    }

    public int getValue() {
        return value;
    }

    /**
     * -1 when the unit is undefined.
     */
    public long toMillis() {
        // Example: MIN with value 5 gives 60000 * 5 = 300000 ms. A null unit throws
        // NullPointerException here.
        return IntervalUnit.UNDEFINED == unit ? -1 : unit.millis * value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Interval)) {
            return false;
        }
        Interval other = (Interval) o;
        return unit == other.unit && value == other.value;
    }

    @Override
    public int hashCode() {
        // A null unit hashes as 0, which agrees with equals comparing units by identity.
        return 31 * (unit == null ? 0 : unit.hashCode()) + value;
    }

    @Override
    public String toString() {
        return value + " " + unit;
    }
}
