// Stand-in for Google Mobile Ads' CustomEvent: a network adapter that the SDK drives (the stand-in SDK never calls one).
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEvent {
    void onDestroy();

    void onPause();

    void onResume();
}
