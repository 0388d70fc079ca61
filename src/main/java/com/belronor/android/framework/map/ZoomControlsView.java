/*
 * A LinearLayout holding the zoom-in, zoom-out and center buttons from the zoom_controls layout,
 * forwarding each click to a single ZoomListener.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.belronor.android.framework.R;

class ZoomControlsView extends LinearLayout {

    private ZoomListener listener;

    ZoomControlsView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated straight into this view. It must contain the three button ids, or
        // findViewById returns null and setting the click listener fails.
        inflater.inflate(R.layout.zoom_controls, this);
        View zoomIn = findViewById(R.id.zoom_in_btn);
        View zoomOut = findViewById(R.id.zoom_out_btn);
        View center = findViewById(R.id.zoom_center_btn);
        zoomIn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so clicks before setZoomListener, or after
                // it is set to null, are ignored.
                if (listener != null) {
                    listener.onZoomIn();
                }
            }
        });
        zoomOut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onZoomOut();
                }
            }
        });
        center.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCenter();
                }
            }
        });
    }

    void setZoomListener(ZoomListener listener) {
        // Replaces any earlier listener; only one listener receives clicks.
        this.listener = listener;
    }

    interface ZoomListener {
        void onZoomIn();
        void onZoomOut();
        void onCenter();
    }
}
