package com.belronor.android.framework.map;

/**
 * A parser that can be made ready for the next document.
 */
public interface ParseCompletion {
    void reset();
}
