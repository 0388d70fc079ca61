/*
 * Exception that wraps an underlying cause, with a message, for data errors.
 */
package com.belronor.android.framework.exception;

public class DataException extends WrappedException {
    public DataException(String message, Throwable e) {
        super(message, e);
    }
}
