package com.garrotor.advert;

/** Stand-in for the Verve ad SDK's listener for an ad click that leaves the app. */
public interface OnLeaveApplicationListener {
    void onLeaveApplication();
}
