// Stand-in for the Urban Airship SDK's URI helper.
package com.urbanairship.util;

import android.net.Uri;
import android.text.TextUtils;

public final class p {
    private p() { }

    /** The string as a Uri, or null when it is empty. */
    public static Uri a(String value) {
        return TextUtils.isEmpty(value) ? null : Uri.parse(value);
    }
}
