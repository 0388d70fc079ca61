package com.sydania.news.core.model.weather;

/**
 * Holds what RssWeatherParser read from the "Today's Forecast" item, or no location when the feed
 * could not be read.
 */
public final class LocationInfo {
    private Location2 location;

    public Location2 getLocation() {
        return location;
    }

    public void setLocation(Location2 location) {
        this.location = location;
    }
}
