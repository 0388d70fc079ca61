package com.sydania.news.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * The map's layer and overlay settings: a dialog holding the given list layout; the dismiss
 * listener reads the rows back.
 */
public class MapSettingsDialog extends Dialog {

    public MapSettingsDialog(Activity activity, View dialogLayout, DialogInterface.OnDismissListener listener) {
        super(activity);
        setContentView(dialogLayout);
        setOnDismissListener(listener);
    }
}
