package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * The content of a geo callout, made by the data type's callout factory.
 */
public class GeoCalloutContentView extends FrameLayout {

    public GeoCalloutContentView(Context context) {
        super(context);
    }

    /**
     * Puts what the content needs after a restore into out; plain content keeps nothing.
     */
    public void saveState(Bundle out) {
    }
}
