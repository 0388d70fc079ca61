package com.sydania.news.core.model.weather;

import java.util.Date;

/**
 * One day of the forecast. As in Conditions, the names are shared by writers and readers and not all
 * describe the content: date text holds the day of the week, icon code the UTC date, ozone the UV
 * index, temp high and temp low the high in F and C, precip chance and humidity the low in F and C,
 * pressure the icon code, UV index and cloud cover the day and night icon codes, visibility and dew
 * point the day and night wind speed, summary the moon phase, wind direction and moon phase the day
 * and night chance of precipitation, time zone and night wind cardinal the day and night wind
 * cardinal, air quality and max wind gust the day and night relative humidity, night icon the night
 * phrase and night summary the day phrase in C.
 */
public final class DailyForecast {
    private String dateText;
    private String iconCode;
    private int ozone;
    private int tempHigh;
    private int tempLow;
    private int precipChance;
    private int humidity;
    private int pressure;
    private int uvIndex;
    private int cloudCover;
    private int visibility;
    private int dewPoint;
    private Date sunrise;
    private Date sunset;
    private Date moonrise;
    private Date moonset;
    private String summary;
    private int windDirection;
    private int moonPhase;
    private String timeZone;
    private String nightWindCardinal;
    private int airQuality;
    private int maxWindGust;
    private String nightIcon;
    private String nightSummary;

    public String getDateText() {
        return dateText;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public void setIconCode(String iconCode) {
        this.iconCode = iconCode;
    }

    public void setOzone(int ozone) {
        this.ozone = ozone;
    }

    public int getTempHigh() {
        return tempHigh;
    }

    public void setTempHigh(int tempHigh) {
        this.tempHigh = tempHigh;
    }

    public int getTempLow() {
        return tempLow;
    }

    public void setTempLow(int tempLow) {
        this.tempLow = tempLow;
    }

    public int getPrecipChance() {
        return precipChance;
    }

    public void setPrecipChance(int precipChance) {
        this.precipChance = precipChance;
    }

    public int getHumidity() {
        return humidity;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public int getPressure() {
        return pressure;
    }

    public void setPressure(int pressure) {
        this.pressure = pressure;
    }

    public void setUvIndex(int uvIndex) {
        this.uvIndex = uvIndex;
    }

    public void setCloudCover(int cloudCover) {
        this.cloudCover = cloudCover;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public void setDewPoint(int dewPoint) {
        this.dewPoint = dewPoint;
    }

    public Date getSunrise() {
        return sunrise;
    }

    public void setSunrise(Date sunrise) {
        this.sunrise = sunrise;
    }

    public Date getSunset() {
        return sunset;
    }

    public void setSunset(Date sunset) {
        this.sunset = sunset;
    }

    public Date getMoonrise() {
        return moonrise;
    }

    public void setMoonrise(Date moonrise) {
        this.moonrise = moonrise;
    }

    public Date getMoonset() {
        return moonset;
    }

    public void setMoonset(Date moonset) {
        this.moonset = moonset;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(int windDirection) {
        this.windDirection = windDirection;
    }

    public void setMoonPhase(int moonPhase) {
        this.moonPhase = moonPhase;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setNightWindCardinal(String nightWindCardinal) {
        this.nightWindCardinal = nightWindCardinal;
    }

    public void setAirQuality(int airQuality) {
        this.airQuality = airQuality;
    }

    public void setMaxWindGust(int maxWindGust) {
        this.maxWindGust = maxWindGust;
    }

    public void setNightIcon(String nightIcon) {
        this.nightIcon = nightIcon;
    }

    public void setNightSummary(String nightSummary) {
        this.nightSummary = nightSummary;
    }
}
