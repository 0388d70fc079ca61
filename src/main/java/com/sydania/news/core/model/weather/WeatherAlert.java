package com.sydania.news.core.model.weather;

import android.content.Context;

import com.sydania.news.core.ResourceIds.StringIds;

import java.util.Date;
import java.util.Locale;

/**
 * One watch, warning or advisory. The event is its type, such as "Winter Storm Watch"; the sender
 * is the headline and the summary the bulletin text.
 */
public final class WeatherAlert {
    private String event;
    private String sender;
    private String areaDescription;
    private String countyCode;
    private String stateCode;
    private Date effectiveDate;
    private Date expiresDate;
    private String summary;
    private String locationLabel;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getAreaDescription() {
        return areaDescription;
    }

    public void setAreaDescription(String areaDescription) {
        this.areaDescription = areaDescription;
    }

    public void setCountyCode(String countyCode) {
        this.countyCode = countyCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public Date getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(Date effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public Date getExpiresDate() {
        return expiresDate;
    }

    public void setExpiresDate(Date expiresDate) {
        this.expiresDate = expiresDate;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getLocationLabel() {
        return locationLabel;
    }

    /**
     * Names the kind of place the area description is: a city where no county is given (county
     * code "0"), a parish in Louisiana, a borough in Alaska, else a county. Call it after the
     * county and state codes are set.
     */
    public void resolveLocationLabel(Context context) {
        int label;
        if ("0".equals(countyCode)) {
            label = StringIds.frn_weather_city;
        } else if ("LA".equals(stateCode)) {
            label = StringIds.frn_weather_parish;
        } else if ("AK".equals(stateCode)) {
            label = StringIds.frn_weather_borough;
        } else {
            label = StringIds.frn_weather_county;
        }
        locationLabel = context.getString(label);
    }

    /**
     * "warning", "watch", "advisory" or "other", from the level word in the event, so "Winter Storm
     * Watch" is a watch and "Special Weather Statement" is other.
     */
    public String getCategory() {
        String type = event != null ? event.toLowerCase(Locale.US) : "";
        if (type.contains("warning")) {
            return "warning";
        } else if (type.contains("watch")) {
            return "watch";
        } else if (type.contains("advisory")) {
            return "advisory";
        }
        return "other";
    }
}
