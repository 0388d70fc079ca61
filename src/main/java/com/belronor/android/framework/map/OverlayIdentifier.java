package com.belronor.android.framework.map;

/**
 * Names one sub-layer of a geo overlay.
 */
public interface OverlayIdentifier {
    String getId();
}
