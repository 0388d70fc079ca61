// Stand-in for the Outbrain SDK's text view whose viewability it reports: a plain TextView.
package com.outbrain.OBSDK.Viewability;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class OBTextView extends TextView {
    public OBTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
