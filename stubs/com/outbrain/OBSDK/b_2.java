// Stand-in for the Outbrain SDK (a recommendation and ad service, not rebuilt here): it keeps the partner
// key, and every recommendations request fails with "no fill" on the main looper.
package com.outbrain.OBSDK;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.outbrain.OBSDK.Viewability.OBTextView;

public final class b_2 {
    private static String partnerKey;

    private b_2() { }

    /** Registers with the partner key. */
    public static void a(Context context, String key) throws c_2 {
        if (TextUtils.isEmpty(key)) {
            throw new c_2("No partner key");
        }
        partnerKey = key;
    }

    /** Fetches recommendations: none. */
    public static void a(com.outbrain.OBSDK.d.c_2 request, final com.outbrain.OBSDK.d.g_2 listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(new Exception("No fill"));
            }
        });
    }

    /** The URL to open for a recommendation. */
    public static String a(com.outbrain.OBSDK.c.e_2 recommendation) {
        return recommendation.url();
    }

    /** Reports that recommendations were shown in this view; nothing is sent. */
    public static void a(OBTextView view, String widgetId, String url) {
    }
}
