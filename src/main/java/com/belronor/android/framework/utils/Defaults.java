package com.belronor.android.framework.utils;

import java.util.Locale;

public class Defaults {
    /**
     * The locale of the configs' texts and formats.
     */
    public static final Locale LOCALE = Locale.US;
}
