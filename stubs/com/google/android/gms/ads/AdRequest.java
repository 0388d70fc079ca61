// Stand-in for Google Mobile Ads' AdRequest: the stand-in serves no ads, so a request's targeting is not kept.
package com.google.android.gms.ads;

import android.location.Location;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder setLocation(Location location) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
