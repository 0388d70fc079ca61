/*
 * Describes a map layer as callers see it: its settings, request parameters, display text,
 * priority and the animation modes it supports.
 */
package com.belronor.android.framework.map;

import com.belronor.android.framework.map.settings.sweep.LayerSettings;

import java.util.Map;

public interface MapLayer
{
    Map< String, String > getParameters();

    LayerSettings getSettings();

    String getDefaultParam();

    int getPriority();

    boolean supportsMode( AnimationMode mode );

    String getDisplayName();

    String getKey();
}
