/*
 * Callback through which overlays learn the map viewport's new width and height.
 */
package com.belronor.android.framework.map.overlay;

public interface ViewportListener {
    void onViewportChanged(int width, int height);
}
