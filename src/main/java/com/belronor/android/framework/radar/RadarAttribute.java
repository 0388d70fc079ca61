/*
 * Per-layer display settings: label, sweep speed style, opacity and priority.
 */
package com.belronor.android.framework.radar;

import com.belronor.android.framework.map.settings.sweep.SweepArmSpeed;

public class RadarAttribute {
    public String label;
    public SweepArmSpeed style;
    public float opacity;
    public int priority;
    
}
