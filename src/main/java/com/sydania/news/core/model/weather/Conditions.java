package com.sydania.news.core.model.weather;

/**
 * The current observation. The names are the ones both providers and the screens use, and many of
 * them differ from what they hold: current temp is the temperature in F and feels like the one in C,
 * humidity and pressure the dew point in F and C, visibility the relative humidity, UV index the wind
 * speed, cloud cover the wind degrees, wind speed the gust speed, rainfall the pressure, wind direction
 * the icon code, wind gust the visibility, dew point and max temp the heat index in F and C, min temp
 * and ozone the wind chill in F and C, air quality and moon phase the feels-like temperature in F and
 * C, and snowfall, precipitation and heat index the 3, 6 and 24 hour precipitation.
 */
public final class Conditions {
    private int currentTemp;
    private int feelsLike;
    private String summaryText;
    private String timeZone;
    private int humidity;
    private int pressure;
    private int visibility;
    private int uvIndex;
    private int cloudCover;
    private String iconUrl;
    private int windSpeed;
    private float rainfall;
    private String conditionText;
    private int windDirection;
    private float windGust;
    private int dewPoint;
    private int maxTemp;
    private int minTemp;
    private int ozone;
    private int airQuality;
    private int moonPhase;
    private float snowfall;
    private float precipitation;
    private float heatIndex;

    public int getCurrentTemp() {
        return currentTemp;
    }

    public void setCurrentTemp(int currentTemp) {
        this.currentTemp = currentTemp;
    }

    public int getFeelsLike() {
        return feelsLike;
    }

    public void setFeelsLike(int feelsLike) {
        this.feelsLike = feelsLike;
    }

    public void setSummaryText(String summaryText) {
        this.summaryText = summaryText;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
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

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public int getUvIndex() {
        return uvIndex;
    }

    public void setUvIndex(int uvIndex) {
        this.uvIndex = uvIndex;
    }

    public int getCloudCover() {
        return cloudCover;
    }

    public void setCloudCover(int cloudCover) {
        this.cloudCover = cloudCover;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(int windSpeed) {
        this.windSpeed = windSpeed;
    }

    public float getRainfall() {
        return rainfall;
    }

    public void setRainfall(float rainfall) {
        this.rainfall = rainfall;
    }

    public String getConditionText() {
        return conditionText;
    }

    public void setConditionText(String conditionText) {
        this.conditionText = conditionText;
    }

    public int getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(int windDirection) {
        this.windDirection = windDirection;
    }

    public float getWindGust() {
        return windGust;
    }

    public void setWindGust(float windGust) {
        this.windGust = windGust;
    }

    public int getDewPoint() {
        return dewPoint;
    }

    public void setDewPoint(int dewPoint) {
        this.dewPoint = dewPoint;
    }

    public int getMaxTemp() {
        return maxTemp;
    }

    public void setMaxTemp(int maxTemp) {
        this.maxTemp = maxTemp;
    }

    public int getMinTemp() {
        return minTemp;
    }

    public void setMinTemp(int minTemp) {
        this.minTemp = minTemp;
    }

    public int getOzone() {
        return ozone;
    }

    public void setOzone(int ozone) {
        this.ozone = ozone;
    }

    public int getAirQuality() {
        return airQuality;
    }

    public void setAirQuality(int airQuality) {
        this.airQuality = airQuality;
    }

    public int getMoonPhase() {
        return moonPhase;
    }

    public void setMoonPhase(int moonPhase) {
        this.moonPhase = moonPhase;
    }

    public float getSnowfall() {
        return snowfall;
    }

    public void setSnowfall(float snowfall) {
        this.snowfall = snowfall;
    }

    public float getPrecipitation() {
        return precipitation;
    }

    public void setPrecipitation(float precipitation) {
        this.precipitation = precipitation;
    }

    public float getHeatIndex() {
        return heatIndex;
    }

    public void setHeatIndex(float heatIndex) {
        this.heatIndex = heatIndex;
    }
}
