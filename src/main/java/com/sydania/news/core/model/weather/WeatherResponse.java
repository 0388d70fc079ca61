package com.sydania.news.core.model.weather;

import java.util.ArrayList;
import java.util.List;

/**
 * One weather report: the place, the current conditions, hourly and daily forecasts and alerts.
 * The lists start empty, so the add methods can fill them; setAlerts(null) means the alerts have
 * not arrived yet.
 */
public final class WeatherResponse {
    private Summary summary;
    private Conditions conditions;
    private List<HourlyForecast> hourlyForecasts = new ArrayList<>();
    private List<DailyForecast> dailyForecasts = new ArrayList<>();
    private List<WeatherAlert> alerts = new ArrayList<>();

    public Summary getSummary() {
        return summary;
    }

    public void setSummary(Summary summary) {
        this.summary = summary;
    }

    public Conditions getConditions() {
        return conditions;
    }

    public void setConditions(Conditions conditions) {
        this.conditions = conditions;
    }

    public List<HourlyForecast> getHourlyForecasts() {
        return hourlyForecasts;
    }

    public void setHourlyForecasts(List<HourlyForecast> hourlyForecasts) {
        this.hourlyForecasts = hourlyForecasts;
    }

    public void addHourlyForecast(HourlyForecast forecast) {
        hourlyForecasts.add(forecast);
    }

    public List<DailyForecast> getDailyForecasts() {
        return dailyForecasts;
    }

    public void setDailyForecasts(List<DailyForecast> dailyForecasts) {
        this.dailyForecasts = dailyForecasts;
    }

    public void addDailyForecast(DailyForecast forecast) {
        dailyForecasts.add(forecast);
    }

    /**
     * The first day of the daily forecasts, or null when there is none.
     */
    public DailyForecast getTodayForecast() {
        return dailyForecasts.isEmpty() ? null : dailyForecasts.get(0);
    }

    public List<WeatherAlert> getAlerts() {
        return alerts;
    }

    public void setAlerts(List<WeatherAlert> alerts) {
        this.alerts = alerts;
    }

    public void addAlert(WeatherAlert alert) {
        alerts.add(alert);
    }
}
