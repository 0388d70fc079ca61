// Stand-in for Google Mobile Ads' PublisherInterstitialAd (DFP): a load reports "no fill", so it is never loaded and
// show() has nothing to show.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.NoFill;

public final class PublisherInterstitialAd {
    private AdListener adListener;
    private String adUnitId;
    private boolean loading;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(PublisherAdRequest request) {
        loading = true;
        NoFill.report(adListener, () -> loading = false);
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
