/*
 * Outside the layout editor, this TextView hands itself, its context and its XML attributes to
 * FontUtils.apply while it is being constructed.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sydania.news.widget.font.FontUtils;

public final class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        this(context, null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (isInEditMode()) {
            return;
        }

        FontUtils.apply(this, context, attrs);
    }
}
