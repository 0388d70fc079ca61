// Stand-in for the Urban Airship SDK's push message: the push's extras.
package com.urbanairship.push;

import android.os.Bundle;

public class PushMessage {
    /** The extra naming the inbox message that came with a push. */
    public static final String EXTRA_INBOX_MESSAGE_ID = "com.urbanairship.push.INBOX_MESSAGE_ID";
    /** The extra holding a push's alert text. */
    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";

    private final Bundle bundle;

    public PushMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The id of the inbox message that came with this push, or null. */
    public String g() {
        return bundle.getString(EXTRA_INBOX_MESSAGE_ID);
    }

    /** The push's extras. */
    public Bundle k() {
        return bundle;
    }
}
