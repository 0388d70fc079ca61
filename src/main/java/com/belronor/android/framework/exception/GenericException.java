/*
 * Framework exception carrying no message or cause, built only through the default constructor.
 */
package com.belronor.android.framework.exception;

public class GenericException extends FrameworkException {
}
