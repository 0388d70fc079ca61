package com.belronor.android.framework.exception;

/**
 * Exception class, which describes errors happening during network business logic.
 */
public class NetworkException extends FrameworkException {
    /**
     * Used for failures of network business logic. The two-argument form keeps the underlying
     * cause.
     */
    public NetworkException(String message) {
        super(message);
    }

    public NetworkException(String message, Throwable e) {
        super(message, e);
    }
}
