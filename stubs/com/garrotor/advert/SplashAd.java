// Stand-in for the Verve ad SDK's splash ad (an ad service, not rebuilt here): a request loads no ad and
// reports the failure on the main looper.
package com.garrotor.advert;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class SplashAd {
    private final Activity activity;
    private String adKeyword;
    private SplashAdListener listener;
    private int timeout;
    private int duration;

    public SplashAd(Activity activity) {
        this.activity = activity;
    }

    public void setAdKeyword(String adKeyword) {
        this.adKeyword = adKeyword;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void requestAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailed();
                }
            }
        });
    }
}
