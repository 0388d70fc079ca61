/*
 * Exception that wraps an underlying cause, with a message, for service errors.
 */
package com.belronor.android.framework.exception;

public class ServiceException extends WrappedException {
    public ServiceException(String message, Throwable e) {
        super(message, e);
    }
}
