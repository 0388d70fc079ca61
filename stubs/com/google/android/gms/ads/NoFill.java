// Part of the Google Mobile Ads stand-in: no ad server is reachable, so every request ends in "no fill", told to the
// listener on the main looper as the real SDK tells it.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class NoFill {
    private NoFill() {
    }

    public static void report(final AdListener listener, final Runnable done) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (done != null) {
                done.run();
            }
            if (listener != null) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
