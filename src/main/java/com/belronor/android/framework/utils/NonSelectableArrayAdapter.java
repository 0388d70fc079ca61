/*
 * Array adapter that reports every row as disabled, so list views treat no item as clickable or
 * selectable. Subclasses pass the layout and items through the constructor.
 */
package com.belronor.android.framework.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class NonSelectableArrayAdapter<E> extends ArrayAdapter<E> {

    public NonSelectableArrayAdapter(final Context context, final int layoutResId, final int textViewResourceId, final List<E> objects) {
        super(context, layoutResId, textViewResourceId, objects);
    }
    
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(final int position) {
        return false;
    }
}
