package com.belronor.android.framework.map.settings;

/**
 * How a configured transparency value reads: PERCENT is 0 (opaque) to 100 (invisible); a layer
 * without units is UNDEFINED and drawn opaque.
 */
public enum AlphaCurve {
    PERCENT,
    UNDEFINED;

    /**
     * "percent" in any case gives PERCENT; anything else UNDEFINED.
     */
    public static AlphaCurve parse(String units) {
        return "percent".equalsIgnoreCase(units) ? PERCENT : UNDEFINED;
    }

    /**
     * The drawable alpha, 0 to 255, of a value on this curve.
     */
    public int toAlpha(int value) {
        if (this == UNDEFINED) {
            return 255;
        }
        int percent = Math.max(0, Math.min(100, value));
        return Math.round(255 * (100 - percent) / 100f);
    }

    public int toDrawableAlpha(int value) {
        return toAlpha(value);
    }

    /**
     * The value on this curve that gives the same alpha as value on the other curve.
     */
    public int convertFrom(int value, AlphaCurve other) {
        if (other == this || other == null) {
            return value;
        }
        if (this == UNDEFINED) {
            return 0;
        }
        return Math.round(100 - other.toAlpha(value) * 100 / 255f);
    }
}
