/*
 * Holds an animation speed as a raw value and unit and converts it to milliseconds on request,
 * with -1 standing for no speed.
 */
package com.belronor.android.framework.map.settings.sweep;

/**
 * Encapsulates speed factor for sweeping animation.
 */
public class SweepArmSpeed {

    private SpeedUnit unit;
    /**
     * Raw value in unit; -1 means undefined.
     */
    private int speed;

	/** Default constructor */
	public SweepArmSpeed() {
		// Leaves the unit null and the speed 0.
		super();
	}
	
    public SweepArmSpeed(SpeedUnit unit, int speed) {
        this.unit = unit;
        this.speed = speed;
    }

    private int getRawSpeed() {
        return speed;
    }

    /**
     * Converts speed to milliseconds
     * @return speed in milliseconds
     */
    public int getSpeedInMillis() {
        // Examples: 2 SECONDS gives 2000, 3 MINUTES gives 3 * 60 * 1000 = 180000; a raw -1 or an
        // UNDEFINED unit gives -1.
        if (speed != -1) {
            switch (unit) {
            case MSECONDS:
                return getRawSpeed();
            case SECONDS:
                return getRawSpeed() * 1000;
            case MINUTES:
                return getRawSpeed() * 60 * 1000;
            default:
                break;
            }
        }
        return -1;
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
        SweepArmSpeed other = (SweepArmSpeed) o;
        // Equal only with the same raw value and unit, so 1 MINUTES and 60 SECONDS differ.
        if (speed != other.speed) {
            return false;
        }
        if (unit != other.unit) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return (31 * (speed + 31))
            + ((unit == null) ? 0 : unit.hashCode());
    }

    @Override
    public String toString() {
        return "SweepArmSpeed [sweepArmSpeedUnit=" + unit
                + ", sweepArmSpeed=" + speed
                + "]";
    }

}
