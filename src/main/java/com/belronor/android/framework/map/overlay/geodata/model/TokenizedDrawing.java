package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.PointF;

import java.util.List;

/**
 * A line in pixels that is worked through with tokens (the marks of a weather front) along it.
 */
class TokenizedDrawing {

    interface DrawItem {
        void tokenize(List<PointF> polyline, int index);
    }
}
