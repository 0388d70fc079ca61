package com.sydania.news.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

/**
 * Dialog that shows the map fragment's layer, overlay and map type list; the fragment reads the
 * choices back when it is dismissed.
 */
public final class MapSettingsDialog extends Dialog {
    public MapSettingsDialog(Activity activity, View contentView, DialogInterface.OnDismissListener listener) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        setCanceledOnTouchOutside(true);
        setOnDismissListener(listener);
    }
}
