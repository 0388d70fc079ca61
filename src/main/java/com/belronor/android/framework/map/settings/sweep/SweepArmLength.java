/*
 * Holds a sweep arm length converted once into whole meters from kilometers, miles or nautical
 * miles. Equality and hashing use both the unit and the meter value, so the same distance given in
 * different units is not equal.
 */
package com.belronor.android.framework.map.settings.sweep;

import com.belronor.android.framework.utils.UnitConverter;

/**
 * Encapsulates sweep arm length factor for sweeping animation.
 */
public class SweepArmLength {

    private final LengthUnit unit;
    /**
     * -1 when the unit is UNDEFINED.
     */
    private final int lengthInMeters;

    public SweepArmLength(LengthUnit unit, int length) {
        this.unit = unit;
        float lengthInKilometers;
        // The unit must not be null, since switching on a null enum throws NullPointerException.
        switch (unit) {
        case KILOMETERS:
            lengthInKilometers = length;
            lengthInMeters = UnitConverter.kilometersToMeters(lengthInKilometers);
            break;
        // Each defined unit is first turned into kilometers, then all share the same
        // kilometers-to-meters step.
        case MILES:
            lengthInKilometers = UnitConverter.milesToKilometersRounded(length);
            lengthInMeters = UnitConverter.kilometersToMeters(lengthInKilometers);
            break;
        case NAUTICAL_MILES:
            lengthInKilometers = UnitConverter.nauticalMilesToKilometers(length);
            lengthInMeters = UnitConverter.kilometersToMeters(lengthInKilometers);
            break;
        // UNDEFINED falls here and marks the length as unknown with -1.
        default:
            lengthInMeters = -1;
            break;
        }
    }

    public int getLengthInMeters() {
        return lengthInMeters;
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
        SweepArmLength other = (SweepArmLength) o;
        if (lengthInMeters != other.lengthInMeters) {
            return false;
        }
        if (unit != other.unit) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the meter value with the unit's hash, consistent with equals.
        return (31 * (lengthInMeters + 31))
            + ((unit == null) ? 0 : unit.hashCode());
    }

    @Override
    public String toString() {
        return "SweepArmLength [mSweepArmLengthUnit=" + unit
                + ", mSweepArmLengthInMeters=" + lengthInMeters
                + "]";
    }

}
