package com.garrotor.advert.vrvtypes;

import com.garrotor.advert.internal.JsonUtils;
import com.garrotor.advert.internal.ValidationException;
import com.garrotor.advert.internal.validation.InvalidValueException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Basic int rectangle for use in resize events.
 */
public class ResizeBounds {
    /**
     * All four fields default to 0 with the no-arg constructor. No range or sign check is made
     * anywhere here.
     */
    private int x;
    private int y;
    private int width;
    private int height;

    public ResizeBounds() { }

    public ResizeBounds(int x, int y, int width, int height){
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Parse from JSON string. NOTE: This method does not guarantee all fields or children will be set if this method throws an exception!
     * @param json A string containing Json to be parsed.
     * @throws JSONException Occurs if string is not proper JSON.
     * @throws ValidationException Occurs if string does not match API standards.
     * @throws InvalidValueException Occurs if string value is invalid.
     */
    public void parseFromJson(String json) throws JSONException, ValidationException, InvalidValueException {
        JSONObject obj = new JSONObject(json);

        // Fields are set in order x, y, width, height. If a later read throws, the earlier fields
        // already hold the new values.
        this.x = JsonUtils.getInt(obj, "x");
        this.y = JsonUtils.getInt(obj, "y");
        this.width = JsonUtils.getInt(obj, "width");
        this.height = JsonUtils.getInt(obj, "height");
    }

    /**
     * Generate a JSON string representing the object.
     * @throws JSONException Occurs if string is not proper JSON.
     */
    public String getJson() throws JSONException
    {
        // Output uses the keys parseFromJson reads, e.g. {"x":0,"y":0,"width":320,"height":50}.
        JSONObject obj = new JSONObject();
        obj.put("x", x);
        obj.put("y", y);
        obj.put("width", width);
        obj.put("height", height);

        return obj.toString();
    }

    /**
     * Horizontal position of the rectangle point.
     */
    public int getX() {
        return this.x;
    }

    /**
     * Vertical position of the rectangle point.
     */
    public int getY() {
        return this.y;
    }

    /**
     * Width of the rectangle.
     */
    public int getWidth() {
        return this.width;
    }

    /**
     * Height of the rectangle.
     */
    public int getHeight() {
        return this.height;
    }

}
