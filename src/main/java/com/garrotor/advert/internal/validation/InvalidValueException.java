package com.garrotor.advert.internal.validation;

/**
 * Thrown when a JSON field is present but its value has the wrong type.
 */
public class InvalidValueException extends Exception {

    public InvalidValueException(String message) {
        super(message);
    }
}
