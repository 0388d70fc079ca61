// Stand-in for the OneSignal SDK's notification.
package com.onesignal;

import org.json.JSONObject;

public class y {
    /** The payload. */
    public final Payload d;

    y(JSONObject additionalData) {
        d = new Payload(additionalData);
    }

    public static class Payload {
        /** The data the sender added. */
        public final JSONObject f;

        Payload(JSONObject additionalData) {
            f = additionalData;
        }
    }
}
