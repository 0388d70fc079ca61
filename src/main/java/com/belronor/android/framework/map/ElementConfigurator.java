/*
 * Something that attaches its parse handlers to an android.sax root element.
 */
package com.belronor.android.framework.map;

import android.sax.Element;

public interface ElementConfigurator {
    void attachTo(Element rootElement);
}
