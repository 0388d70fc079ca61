package com.sydania.news.core.model.weather;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The "Today's Forecast" item of the RSS weather feed, under the names RssWeatherParser writes:
 * city and state hold the byline's first and last name, country the byline title, name the
 * description, region the enclosure url and postal code the profile image.
 */
public final class Location2 {
    private String city;
    private String state;
    private String country;
    private Date lastUpdated;
    private String name;
    private String region;
    private String postalCode;

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * The byline's full name: first name, then last name.
     */
    public String getFullName() {
        return city + " " + state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    /**
     * Takes the feed's text in the RSS date form, such as "Mon, 14 Dec 2026 06:30:00 -0500"; other
     * text leaves no date.
     */
    public void setLastUpdated(String lastUpdated) {
        try {
            this.lastUpdated = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(lastUpdated);
        } catch (ParseException e) {
            this.lastUpdated = null;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }
}
