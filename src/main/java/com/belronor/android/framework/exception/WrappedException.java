package com.belronor.android.framework.exception;

/**
 * This type of exception only exists as a wrapper for some other exception.
 */
public abstract class WrappedException extends FrameworkException {
    /**
     * Package-private, so only subclasses in this package can extend WrappedException.
     */
    WrappedException(String message, Throwable e) {
        super(message, e);
    }
}
