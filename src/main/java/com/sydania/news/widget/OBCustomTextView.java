/*
 * Applies the app's font from the XML attributes to the SDK's text view, skipping this step in the
 * layout editor's preview.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.sydania.news.widget.font.FontUtils;
import com.outbrain.OBSDK.Viewability.OBTextView;

public class OBCustomTextView extends OBTextView {

	public OBCustomTextView(Context context) {
		this(context, null);
	}

	public OBCustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (!isInEditMode()) {
			FontUtils.apply(this, context, attrs);
		}
	}

}
