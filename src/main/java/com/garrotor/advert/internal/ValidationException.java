package com.garrotor.advert.internal;

/**
 * Thrown when JSON does not match the API: a required field is missing.
 */
public class ValidationException extends Exception {

    public ValidationException(String message) {
        super(message);
    }
}
