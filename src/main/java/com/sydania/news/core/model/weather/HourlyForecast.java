package com.sydania.news.core.model.weather;

import java.util.Date;

/**
 * One hour of the forecast. As in Conditions, the names are shared by writers and readers and not
 * all describe the content: source name holds the day of the week, condition text the wind cardinal,
 * temperature the temperature in F and feels like the one in C, humidity the icon code, wind speed
 * the chance of precipitation and wind direction the wind speed.
 */
public final class HourlyForecast {
    private String sourceName;
    private String conditionText;
    private Date timestamp;
    private int temperature;
    private int feelsLike;
    private int humidity;
    private int windSpeed;
    private int windDirection;

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setConditionText(String conditionText) {
        this.conditionText = conditionText;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getFeelsLike() {
        return feelsLike;
    }

    public void setFeelsLike(int feelsLike) {
        this.feelsLike = feelsLike;
    }

    public int getHumidity() {
        return humidity;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public int getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(int windSpeed) {
        this.windSpeed = windSpeed;
    }

    public int getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(int windDirection) {
        this.windDirection = windDirection;
    }
}
