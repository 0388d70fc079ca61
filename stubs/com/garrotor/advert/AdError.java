// Stand-in for the Verve ad SDK's load error.
package com.garrotor.advert;

public class AdError {
    private final Throwable cause;

    public AdError(Throwable cause) {
        this.cause = cause;
    }

    public Throwable getCause() {
        return cause;
    }
}
