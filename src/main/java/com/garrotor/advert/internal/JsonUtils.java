package com.garrotor.advert.internal;

import com.garrotor.advert.internal.validation.InvalidValueException;

import org.json.JSONObject;

/**
 * Reads required fields of the ad API's JSON objects.
 */
public final class JsonUtils {

    private JsonUtils() { }

    /**
     * @throws ValidationException when the field is missing or null.
     * @throws InvalidValueException when the value is not a boolean.
     */
    public static boolean getBoolean(JSONObject obj, String name) throws ValidationException, InvalidValueException {
        Object value = getRequired(obj, name);
        if (!(value instanceof Boolean)) {
            throw new InvalidValueException("\"" + name + "\" is not a boolean: " + value);
        }
        return (Boolean) value;
    }

    /**
     * @throws ValidationException when the field is missing or null.
     * @throws InvalidValueException when the value is not a whole number that fits an int.
     */
    public static int getInt(JSONObject obj, String name) throws ValidationException, InvalidValueException {
        Object value = getRequired(obj, name);
        if (!(value instanceof Number) || ((Number) value).doubleValue() != ((Number) value).intValue()) {
            throw new InvalidValueException("\"" + name + "\" is not an int: " + value);
        }
        return ((Number) value).intValue();
    }

    private static Object getRequired(JSONObject obj, String name) throws ValidationException {
        if (obj.isNull(name)) {
            throw new ValidationException("\"" + name + "\" is missing");
        }
        return obj.opt(name);
    }
}
