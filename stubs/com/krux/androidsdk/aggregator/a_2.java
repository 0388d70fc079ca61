// Stand-in for the Krux SDK (an audience-data service, not rebuilt here): it finds no segments, reported as
// an empty string on the main looper, and sends no event anywhere.
package com.krux.androidsdk.aggregator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Bundle;

public final class a_2 {
    private a_2() { }

    /** Initializes with the config id. */
    public static void a(Context context, String configId, final b_2 segmentsCallback, boolean debug) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                segmentsCallback.a("");
            }
        });
    }

    /** Tracks an event; nothing is sent. */
    public static void a(String eventName, Bundle attributes, Bundle keyValues) {
    }
}
