// Stand-in for the Verve ad SDK's listener for an ad click that leaves the app.
package com.garrotor.advert;

public interface OnLeaveApplicationListener {
    void onLeaveApplication();
}
