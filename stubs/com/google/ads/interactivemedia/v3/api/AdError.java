// Stand-in for the IMA SDK v3's AdError.
package com.google.ads.interactivemedia.v3.api;

public final class AdError extends Exception {
    public AdError(String message) {
        super(message);
    }
}
