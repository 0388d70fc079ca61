package com.belronor.android.framework.utils;

import android.view.View;
import android.widget.ProgressBar;

/**
 * Shows the map's progress bar while loads run.
 */
public class ProgressIndicator {
    private final ProgressBar progressBar;

    public ProgressIndicator(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * Hides the bar, as when nothing is loading.
     */
    public void reset() {
        progressBar.setVisibility(View.GONE);
    }
}
