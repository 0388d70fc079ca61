package com.belronor.android.framework.exception;

/**
 * Base class of the exceptions thrown by the framework.
 */
public abstract class FrameworkException extends Exception {
    /**
     * Extends Exception, so every framework exception is checked and must be declared or caught.
     */
    public FrameworkException() {
        super();
    }

    public FrameworkException(String message) {
        super(message);
    }

    public FrameworkException(String message, Throwable e) {
        super(message, e);
    }
}
