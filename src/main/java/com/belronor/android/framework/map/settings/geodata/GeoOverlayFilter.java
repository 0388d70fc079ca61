package com.belronor.android.framework.map.settings.geodata;

import java.util.Date;

/**
 * The ExcludeOptions of an overlay: the days its objects are valid, and the largest height and
 * range of the objects left out.
 */
public class GeoOverlayFilter {
    private Date sinceDay;
    private Date upToDay;
    private int heightAtMost;
    private float rangeAtMost;

    public void setSinceDay(Date sinceDay) {
        this.sinceDay = sinceDay;
    }

    public void setUpToDay(Date upToDay) {
        this.upToDay = upToDay;
    }

    public void setHeightAtMost(int heightAtMost) {
        this.heightAtMost = heightAtMost;
    }

    public void setRangeAtMost(float rangeAtMost) {
        this.rangeAtMost = rangeAtMost;
    }
}
