// Stand-in for the Verve ad SDK's banner view (an ad service, not rebuilt here): a request loads no ad and
// reports "no ad returned" on the main looper.
package com.garrotor.advert;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;
    private String adKeyword;
    private AdListener adListener;
    private AdClickedListener adClickedListener;
    private boolean paused;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdKeyword(String adKeyword) {
        this.adKeyword = adKeyword;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdClickedListener(AdClickedListener adClickedListener) {
        this.adClickedListener = adClickedListener;
    }

    public void requestAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onNoAdReturned(new AdResponse());
                }
            }
        });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        adListener = null;
        adClickedListener = null;
    }
}
