package com.garrotor.advert.vrvtypes;

import com.garrotor.advert.internal.JsonUtils;
import com.garrotor.advert.internal.ValidationException;
import com.garrotor.advert.internal.validation.InvalidValueException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attributes of resize events.
 */
public class ResizeAttributes {
    /**
     * Defaults to false, an immediate resize, when built with the no-arg constructor.
     */
    private boolean animateTransition;

    public ResizeAttributes() { }

    public ResizeAttributes(boolean animateTransition) {
        this.animateTransition = animateTransition;
    }

    /**
     * Parse from JSON string. NOTE: This method does not guarantee all fields or children will be set if this method throws an exception!
     * @param json A string containing Json to be parsed.
     * @throws JSONException Occurs if string is not proper JSON.
     * @throws ValidationException Occurs if string does not match API standards.
     * @throws InvalidValueException Occurs if string value is invalid.
     */
    public void parseFromJson(String json) throws JSONException, ValidationException, InvalidValueException {
        // Only animateTransition is read, e.g. {"animateTransition":true}. Other keys are ignored.
        JSONObject obj = new JSONObject(json);

        this.animateTransition = JsonUtils.getBoolean(obj, "animateTransition");
    }

    /**
     * Generate a JSON string representing the object.
     * @throws JSONException Occurs if string is not proper JSON.
     */
    public String getJson() throws JSONException
    {
        JSONObject obj = new JSONObject();
        // Writes the same key that parseFromJson reads, so getJson output can be parsed back.
        obj.put("animateTransition", animateTransition);

        return obj.toString();
    }

    /**
     * True to animate the resizing, false for an immediate resize.
     */
    public boolean isResizeAnimation() {
        return this.animateTransition;
    }

}
