// Stand-in for the OneSignal SDK's result of opening a notification.
package com.onesignal;

public class aa {
    /** The opened notification. */
    public final y a;

    aa(y notification) {
        a = notification;
    }
}
