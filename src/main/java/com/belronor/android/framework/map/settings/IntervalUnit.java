/*
 * Units with their length in milliseconds; Interval.toMillis special-cases UNDEFINED's -1.
 */
package com.belronor.android.framework.map.settings;

public enum IntervalUnit {
    SEC(1000),
    MIN(60 * 1000),
    UNDEFINED(-1);

    final long millis;

    IntervalUnit(long millis) {
        this.millis = millis;
    }
}
