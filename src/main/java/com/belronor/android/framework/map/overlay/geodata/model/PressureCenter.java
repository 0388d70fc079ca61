/*
 * Declares a pressure centre's pressure, valid time and type. Type carries the label and colour
 * each kind is drawn with.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Date;

/**
 * A high or low pressure centre.
 */
public interface PressureCenter extends GeoObject {

    enum Type {
        HIGH("H", Color.BLUE),
        LOW("L", Color.RED);

        private final String label;
        private final int color;

        Type(String label, int color) {
            this.label = label;
            this.color = color;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Sets only the colour and stroke width, so text size, alignment and anti-aliasing stay as
         * the caller set them.
         */
        public void applyStyle(Paint paint, double lineWidth, Context context) {
            paint.setColor(color);
            paint.setStrokeWidth((float) lineWidth);
        }
    }

    float getPressure();

    Date getValidTime();

    Type getType();
}
