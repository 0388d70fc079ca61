// Stand-in for Google Play services' PendingResult: hands its result to the callback on the main looper, unless
// cancelled first.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
    private final R result;
    private boolean canceled;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!canceled) {
                callback.onResult(result);
            }
        });
    }

    public void cancel() {
        canceled = true;
    }
}
