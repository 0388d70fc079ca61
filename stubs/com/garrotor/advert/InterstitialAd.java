// Stand-in for the Verve ad SDK's interstitial (an ad service, not rebuilt here): a request loads no ad and
// reports "no ad returned" on the main looper, so it is never ready to display.
package com.garrotor.advert;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private Context context;
    private String adKeyword;
    private FullscreenAdSize adSize;
    private InterstitialAdListener listener;
    private OnLeaveApplicationListener leaveListener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setAdKeyword(String adKeyword) {
        this.adKeyword = adKeyword;
    }

    public void setInterstitialAdSize(FullscreenAdSize adSize) {
        this.adSize = adSize;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setOnLeaveAppListener(OnLeaveApplicationListener leaveListener) {
        this.leaveListener = leaveListener;
    }

    public void requestAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAdReturned();
                }
            }
        });
    }

    public boolean isAdReady() {
        return false;
    }

    /** Shows nothing: no ad is ever loaded. */
    public void display() {
    }

    public void cleanUp() {
        listener = null;
        leaveListener = null;
        context = null;
    }
}
