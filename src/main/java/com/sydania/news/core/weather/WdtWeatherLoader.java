/*
 * Fetches weather for one LatLng from two Retrofit services, an XML list of active watches and
 * warnings and a JSON conditions feed, and converts them into WeatherResponse and WeatherAlert
 * models. load starts both requests asynchronously. deliverAlerts stores alerts in a static
 * per-location cache and re-sends the weather if it has already arrived, while deliverWeather
 * attaches whatever the cache holds. Because load first clears that cache entry, the listener gets
 * onWeather once if alerts come first, and twice if weather comes first, the first time with null
 * alerts. loadWeatherSync and loadAlertsSync run each request blocking, and cancel stops the
 * latest calls.
 */
package com.sydania.news.core.weather;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sydania.news.core.net.client.WeatherClients;
import com.sydania.news.core.net.service.WeatherService;
import com.sydania.news.core.model.weather.Conditions;
import com.sydania.news.core.model.weather.DailyForecast;
import com.sydania.news.core.model.weather.HourlyForecast;
import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.core.model.weather.Summary;
import com.sydania.news.core.model.weather.WeatherAlert;
import com.sydania.news.core.model.weather.WeatherResponse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import retrofit.Response;
import retrofit.Retrofit;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

public class WdtWeatherLoader {
    private static final String TAG = "b";
    /**
     * Static, so every loader shares it and getCachedAlerts can read it without an instance; an
     * entry stays until a later load or loadAlertsSync for the same location removes or replaces
     * it.
     */
    private static Map<LatLng, List<WeatherAlert>> alertCache = new HashMap<>(1);
    /**
     * The two call fields hold the most recent request of each kind, replaced by load and the sync
     * methods, so cancel only reaches those.
     */
    private retrofit.Call<AlertsResponse> alertsCall;
    private String apiPassword = "";
    private String apiUser = "";
    private retrofit.Call<ConditionsResponse> conditionsCall;
    private Context context;
    private LatLng location;
    private WeatherCallback listener;
    /**
     * Null until a conditions result is delivered; deliverAlerts uses it to decide whether there
     * is anything to re-send.
     */
    private WeatherResponse weather = null;

    public interface WeatherCallback {
        void onError();

        void onWeather(WeatherResponse weatherResponse);
    }

    /**
     * Simple XML mapping of the alerts document: because the list is inline, every active_wwa
     * element directly under the root becomes one AlertEntry.
     */
    @Root(name = "document")
    public static class AlertsResponse {
        @ElementList(name = "active_wwa", inline = true)
        List<AlertEntry> alerts;

        @Root(name = "active_wwa")
        private static class AlertEntry {
            @Element(name = "location")
            String alertLocation;
            @Element(name = "wwa")
            String alertCode;
            @Element(name = "expire_time")
            String alertExpires;
            @Element(name = "text")
            String alertText;

            private AlertEntry() {
            }
        }
    }

    /**
     * Gson mapping of the conditions feed, with everything nested under the location object.
     */
    public static class ConditionsResponse {
        @SerializedName(value = "location")
        public LocationInfo location;

        static class HourlyBlock {
            @SerializedName(value = "hourly_summary")
            List<HourlyEntry> hourlyList;

            static class HourlyEntry {
                @SerializedName(value = "day_of_week_utc")
                String day;
                @SerializedName(value = "time_utc")
                String time;
                @SerializedName(value = "temp_F")
                int tempF;
                @SerializedName(value = "wx_code")
                int wxCode;
                @SerializedName(value = "pop")
                int pop;
                @SerializedName(value = "wnd_spd_mph")
                int windMph;
                @SerializedName(value = "day_night")
                String dayNight;

                HourlyEntry() {
                }
            }

            HourlyBlock() {
            }
        }

        static class DailyBlock {
            @SerializedName(value = "daily_summary")
            List<DailyEntry> dailyList;

            static class DailyEntry {
                @SerializedName(value = "day_of_week")
                String day;
                @SerializedName(value = "max_temp_F")
                int maxTemp;
                @SerializedName(value = "min_temp_F")
                int minTemp;
                @SerializedName(value = "pop")
                int pop;
                @SerializedName(value = "solunar_moonrise_utc")
                String moonrise;
                @SerializedName(value = "solunar_moonset_utc")
                String moonset;
                @SerializedName(value = "solunar_sunrise_utc")
                String sunrise;
                @SerializedName(value = "solunar_sunset_utc")
                String sunset;
                @SerializedName(value = "wx_code")
                int wxCode;
                @SerializedName(value = "wnd_spd_mph")
                int windMph;

                DailyEntry() {
                }
            }

            DailyBlock() {
            }
        }

        /**
         * Values that are not plain primitives in every response are kept as JsonElement and
         * converted on read by the getters below.
         */
        static class CurrentObservation {
            @SerializedName(value = "apparent_temp_F")
            private JsonElement apparentTemp;
            @SerializedName(value = "day_night")
            String dayNight;
            @SerializedName(value = "dewp_F")
            private JsonElement dewpoint;
            @SerializedName(value = "rh_pct")
            private JsonElement humidity;
            @SerializedName(value = "moon_phase")
            String moonPhase;
            @SerializedName(value = "press_in")
            private JsonElement pressure;
            @SerializedName(value = "temp_F")
            int tempF;
            @SerializedName(value = "visibility_ft")
            float visibility;
            @SerializedName(value = "wnd_dir")
            private JsonElement windDirection;
            @SerializedName(value = "wnd_dir_degs")
            private JsonElement windDegrees;
            @SerializedName(value = "wnd_spd_mph")
            private JsonElement windSpeed;
            @SerializedName(value = "wx")
            String wx;
            @SerializedName(value = "wx_code")
            int wxCode;

            CurrentObservation() {
            }

            // The getters return a placeholder when the feed sends an object instead of a value
            int getDewpoint() {
                // Placeholders are -1000 for dewpoint and apparent temperature, -1 for humidity,
                // wind speed and degrees, 0 for pressure and an empty string for direction;
                // otherwise Gson converts the primitive, e.g. 54 gives 54.
                return this.dewpoint instanceof JsonObject ? -1000 : new Gson().fromJson(this.dewpoint, Integer.class).intValue();
            }

            int getHumidity() {
                return this.humidity instanceof JsonObject ? -1 : new Gson().fromJson(this.humidity, Integer.class).intValue();
            }

            int getApparentTemp() {
                return this.apparentTemp instanceof JsonObject ? -1000 : new Gson().fromJson(this.apparentTemp, Integer.class).intValue();
            }

            int getWindSpeed() {
                return this.windSpeed instanceof JsonObject ? -1 : new Gson().fromJson(this.windSpeed, Integer.class).intValue();
            }

            int getWindDegrees() {
                return this.windDegrees instanceof JsonObject ? -1 : new Gson().fromJson(this.windDegrees, Integer.class).intValue();
            }

            float getPressure() {
                return this.pressure instanceof JsonObject ? 0.0f : new Gson().fromJson(this.pressure, Float.class).floatValue();
            }

            String getWindDirection() {
                return this.windDirection instanceof JsonObject ? "" : new Gson().fromJson(this.windDirection, String.class);
            }
        }

        public static class CityAttributes {
            @SerializedName(value = "city")
            public String city;
        }

        public static class LocationInfo {
            @SerializedName(value = "@attributes")
            public CityAttributes attributes;
            @SerializedName(value = "daily_summaries")
            DailyBlock daily;
            @SerializedName(value = "hourly_summaries")
            HourlyBlock hourly;
            @SerializedName(value = "sfc_ob")
            CurrentObservation current;
        }
    }

    /**
     * The two strings are sent as the user and password arguments of the conditions request; the
     * alerts request uses neither.
     */
    public WdtWeatherLoader(Context context, LatLng latLng, String str, String str2) {
        this.context = context;
        this.location = latLng;
        this.apiUser = str;
        this.apiPassword = str2;
    }

    public void load(WeatherCallback weatherCallback) {
        this.listener = weatherCallback;
        this.weather = null;
        // Removing the entry means weather that arrives before the alerts goes out with null
        // alerts rather than a list from an earlier load.
        alertCache.remove(this.location);
        this.alertsCall = WeatherClients.getClient("alerts").create(WeatherService.class).getWatchesWarnings(String.valueOf(this.location.latitude), String.valueOf(this.location.longitude));
        this.alertsCall.enqueue(new retrofit.Callback<AlertsResponse>() {
            public void onResponse(Response<AlertsResponse> response, Retrofit rawResponse) {
                List<WeatherAlert> alertsList = WdtWeatherLoader.this.toAlerts(response);
                WdtWeatherLoader.this.deliverAlerts(alertsList);
            }

            public void onFailure(Throwable th) {
                Log.e(WdtWeatherLoader.TAG, "Error in fetching WDT weather alerts", th);
                // A failed alert fetch still counts as a delivery: the cache gets an empty list,
                // and weather already present is re-sent with it.
                WdtWeatherLoader.this.deliverAlerts(Collections.<WeatherAlert>emptyList());
            }
        });
        this.conditionsCall = WeatherClients.getClient("conditions").create(WeatherService.class).getMegaFeed(this.apiUser, this.apiPassword, String.valueOf(this.location.latitude), String.valueOf(this.location.longitude), "json", "us");
        this.conditionsCall.enqueue(new retrofit.Callback<ConditionsResponse>() {
            public void onResponse(Response<ConditionsResponse> response, Retrofit rawResponse) {
                WeatherResponse weather = WdtWeatherLoader.this.toWeatherReport(response);
                WdtWeatherLoader.this.deliverWeather(weather);
            }

            public void onFailure(Throwable th) {
                Log.e(WdtWeatherLoader.TAG, "Error in fetching WDT weather", th);
                // After this the weather field stays null, so a later alerts result only fills the
                // cache and triggers no callback.
                WdtWeatherLoader.this.notifyError();
            }
        });
    }

    /**
     * Blocks the calling thread and returns null on an IOException or an empty body; alerts are
     * not fetched, attached or cached here.
     */
    public WeatherResponse loadWeatherSync() {
        try {
            this.conditionsCall = WeatherClients.getClient("conditions").create(WeatherService.class).getMegaFeed(this.apiUser, this.apiPassword, String.valueOf(this.location.latitude), String.valueOf(this.location.longitude), "json", "us");
            return toWeatherReport(this.conditionsCall.execute());
        } catch (IOException e) {
            Log.e(TAG, "Error getting weather condition", e);
            return null;
        }
    }

    public List<WeatherAlert> loadAlertsSync() {
        try {
            this.alertsCall = WeatherClients.getClient("alerts").create(WeatherService.class).getWatchesWarnings(String.valueOf(this.location.latitude), String.valueOf(this.location.longitude));
            List<WeatherAlert> alertsList = toAlerts(this.alertsCall.execute());
            // Caching lets getCachedAlerts and a later deliverWeather see this list; on
            // IOException the method returns null and the cache keeps its previous entry.
            alertCache.put(this.location, alertsList);
            return alertsList;
        } catch (IOException e) {
            Log.e(TAG, "Error getting weather alerts", e);
            return null;
        }
    }

    /**
     * Returns null when no entry exists, e.g. while an asynchronous load is still waiting for its
     * alerts.
     */
    public static List<WeatherAlert> getCachedAlerts(LatLng latLng) {
        return alertCache.get(latLng);
    }

    /**
     * Cancels from a new thread; the null checks cover a loader whose calls were never created.
     */
    public void cancel() {
        new Thread(new Runnable() {
            public void run() {
                if (WdtWeatherLoader.this.conditionsCall != null) {
                    WdtWeatherLoader.this.conditionsCall.cancel();
                }
                if (WdtWeatherLoader.this.alertsCall != null) {
                    WdtWeatherLoader.this.alertsCall.cancel();
                }
            }
        }).start();
    }

    /**
     * A null response or body yields null, which deliverWeather turns into onError.
     */
    private WeatherResponse toWeatherReport(Response<ConditionsResponse> response) {
        if (response == null || response.body() == null) {
            Log.e(TAG, "WDT weather data is empty");
            return null;
        }
        ConditionsResponse conditionResponse = response.body();
        WeatherResponse weather = new WeatherResponse();
        Summary summary = new Summary();
        summary.setDescription(conditionResponse.location.attributes.city);
        weather.setSummary(summary);
        List<HourlyForecast> hourlyForecasts = new ArrayList<>();
        // Feed values go into the model setters shown: the icon code from WeatherAlertLookup into
        // humidity, pop into wind speed and wind mph into wind direction. Code that reads these
        // models has to use the same slots.
        for (ConditionsResponse.HourlyBlock.HourlyEntry hourlyEntry : conditionResponse.location.hourly.hourlyList) {
            HourlyForecast hourlyForecast = new HourlyForecast();
            hourlyForecast.setSourceName(hourlyEntry.day);
            hourlyForecast.setTemperature(hourlyEntry.tempF);
            hourlyForecast.setHumidity(WeatherAlertLookup.getWeatherCode(hourlyEntry.wxCode, hourlyEntry.dayNight).intValue());
            hourlyForecast.setWindSpeed(hourlyEntry.pop);
            hourlyForecast.setWindDirection(hourlyEntry.windMph);
            try {
                // An unparsable time leaves the timestamp unset, but the entry is still added.
                hourlyForecast.setTimestamp(parseUtcDate(hourlyEntry.time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            hourlyForecasts.add(hourlyForecast);
        }
        weather.setHourlyForecasts(hourlyForecasts);
        List<DailyForecast> dailyForecasts = new ArrayList<>();
        for (ConditionsResponse.DailyBlock.DailyEntry dailyEntry : conditionResponse.location.daily.dailyList) {
            DailyForecast dailyForecast = new DailyForecast();
            dailyForecast.setDateText(dailyEntry.day);
            dailyForecast.setTempHigh(dailyEntry.maxTemp);
            // Daily values follow the same slot scheme: min temperature into precip chance, the
            // icon code (looked up with "day") into pressure, wind mph into visibility and pop
            // into wind direction.
            dailyForecast.setPrecipChance(dailyEntry.minTemp);
            dailyForecast.setPressure(WeatherAlertLookup.getWeatherCode(dailyEntry.wxCode, "day").intValue());
            dailyForecast.setVisibility(dailyEntry.windMph);
            dailyForecast.setWindDirection(dailyEntry.pop);
            dailyForecast.setSummary("N/A");
            // Sunrise and sunset are parsed unconditionally, while absent moonrise and moonset
            // pass through as null. The first ParseException skips only the remaining times of
            // that day.
            try {
                dailyForecast.setSunrise(parseUtcDate(dailyEntry.sunrise));
                dailyForecast.setSunset(parseUtcDate(dailyEntry.sunset));
                dailyForecast.setMoonrise(dailyEntry.moonrise == null ? null : parseUtcDate(dailyEntry.moonrise));
                dailyForecast.setMoonset(dailyEntry.moonset == null ? null : parseUtcDate(dailyEntry.moonset));
            } catch (ParseException e2) {
                e2.printStackTrace();
            }
            dailyForecasts.add(dailyForecast);
        }
        // Only the first day carries the current moon phase as its summary; the rest keep "N/A".
        if (dailyForecasts.size() > 0) {
            dailyForecasts.get(0).setSummary(conditionResponse.location.current.moonPhase);
        }
        weather.setDailyForecasts(dailyForecasts);
        Conditions conditions = new Conditions();
        ConditionsResponse.CurrentObservation currentOb = conditionResponse.location.current;
        conditions.setCurrentTemp(currentOb.tempF);
        // Current values likewise land in the setters shown: dewpoint into humidity, humidity into
        // visibility, wind speed into UV index, degrees into cloud cover and direction text into
        // icon URL.
        conditions.setHumidity(currentOb.getDewpoint());
        conditions.setVisibility(currentOb.getHumidity());
        conditions.setUvIndex(currentOb.getWindSpeed());
        conditions.setCloudCover(currentOb.getWindDegrees());
        conditions.setIconUrl(currentOb.getWindDirection());
        List<ConditionsResponse.DailyBlock.DailyEntry> dailyList = conditionResponse.location.daily.dailyList;
        // Wind speed comes from the first daily entry, or is 0 when there are no daily entries.
        conditions.setWindSpeed(dailyList.size() > 0 ? dailyList.get(0).windMph : 0);
        conditions.setRainfall(currentOb.getPressure());
        // The feed gives visibility in feet; the weather screen shows it in miles, as WSI reports it.
        conditions.setWindGust(currentOb.visibility / 5280f);
        // The apparent temperature is split by range: above 80 it goes to dew point, from -148 up
        // to but not including 50 it goes to min temp, and every value goes to air quality. So 95
        // gives 95 and 0, 30 gives 0 and 30, and 65 gives 0 and 0. The -1000 placeholder gives 0
        // and 0, while air quality gets -1000.
        int apparentTemp = currentOb.getApparentTemp();
        conditions.setDewPoint(apparentTemp > 80 ? apparentTemp : 0);
        conditions.setMinTemp(apparentTemp >= -148 && apparentTemp < 50 ? apparentTemp : 0);
        conditions.setAirQuality(apparentTemp);
        List<ConditionsResponse.HourlyBlock.HourlyEntry> hourlyList = conditionResponse.location.hourly.hourlyList;
        int size = hourlyList.size();
        // The size checks keep each index in range, with pop at index 2, 5 and 23 feeding
        // snowfall, precipitation and heat index. With 10 entries only indices 2 and 5 are read
        // and heat index is 0; with 2 entries all three are 0.
        if (size >= 24) {
            conditions.setSnowfall((float) hourlyList.get(2).pop);
            conditions.setPrecipitation((float) hourlyList.get(5).pop);
            conditions.setHeatIndex((float) hourlyList.get(23).pop);
        } else if (size >= 6) {
            conditions.setSnowfall((float) hourlyList.get(2).pop);
            conditions.setPrecipitation((float) hourlyList.get(5).pop);
            conditions.setHeatIndex(0.0f);
        } else if (size >= 3) {
            conditions.setSnowfall((float) hourlyList.get(2).pop);
            conditions.setPrecipitation(0.0f);
            conditions.setHeatIndex(0.0f);
        } else {
            conditions.setSnowfall(0.0f);
            conditions.setPrecipitation(0.0f);
            conditions.setHeatIndex(0.0f);
        }
        // The current icon code uses the feed's day_night value and is stored as wind direction.
        conditions.setWindDirection(WeatherAlertLookup.getWeatherCode(currentOb.wxCode, currentOb.dayNight).intValue());
        conditions.setConditionText(currentOb.wx);
        weather.setConditions(conditions);
        return weather;
    }

    /**
     * Never returns null: a null response, body or alert list gives an empty list.
     */
    private List<WeatherAlert> toAlerts(Response<AlertsResponse> response) {
        List<WeatherAlert> alertList = new ArrayList<>();
        if (response != null) {
            AlertsResponse alertsResponse = response.body();
            if (!(alertsResponse == null || alertsResponse.alerts == null)) {
                for (AlertsResponse.AlertEntry alertEntry : alertsResponse.alerts) {
                    WeatherAlert alert = new WeatherAlert();
                    String alertLevel = WeatherAlertLookup.getAlertLevel(alertEntry.alertCode);
                    String alertTypeName = WeatherAlertLookup.getAlertTypeName(alertEntry.alertCode);
                    // Sender and event read as type name, a space, then level, so an empty type
                    // name leaves the text starting with that space.
                    StringBuilder append = new StringBuilder().append(TextUtils.isEmpty(alertTypeName) ? "" : alertTypeName).append(" ");
                    alert.setSender(append.append(alertLevel).toString());
                    alert.setEvent(alert.getSender());
                    try {
                        // Expiry is parsed in the device's default time zone, unlike the UTC
                        // forecast times; on failure the alert has no expiry date but is still
                        // added.
                        alert.setExpiresDate(parseLocalDate(alertEntry.alertExpires));
                    } catch (ParseException e) {
                        Log.e(TAG, "Error parsing wdt alert date");
                    }
                    alert.setEffectiveDate(null);
                    // Only the first comma-separated part is kept, so "A,B" gives "A"; the else
                    // branch runs only when the text is nothing but commas, where split returns no
                    // elements.
                    String[] locations = alertEntry.alertLocation.split(",");
                    if (locations.length > 0) {
                        alert.setAreaDescription(locations[0]);
                    } else {
                        alert.setAreaDescription(alertEntry.alertLocation);
                    }
                    alert.setCountyCode("0");
                    alert.resolveLocationLabel(this.context);
                    alert.setSummary(alertEntry.alertText);
                    alertList.add(alert);
                }
            }
        }
        return alertList;
    }

    /**
     * Stores the result before checking it so that deliverAlerts can see it; a null result only
     * reports onError. The attached alerts are null if none have been delivered since load cleared
     * the entry.
     */
    private void deliverWeather(WeatherResponse weather) {
        this.weather = weather;
        if (this.weather == null) {
            notifyError();
        } else if (alertCache != null) {
            this.weather.setAlerts(alertCache.get(this.location));
            if (this.listener != null) {
                this.listener.onWeather(this.weather);
            }
        }
    }

    /**
     * Caching comes first so a later deliverWeather attaches this list; the listener is called
     * only when weather is already present.
     */
    private void deliverAlerts(List<WeatherAlert> list) {
        alertCache.put(this.location, list);
        if (this.weather != null) {
            this.weather.setAlerts(list);
            if (this.listener != null) {
                this.listener.onWeather(this.weather);
            }
        }
    }

    private void notifyError() {
        if (this.listener != null) {
            this.listener.onError();
        }
    }

    @SuppressLint({"SimpleDateFormat"})
    private static Date parseUtcDate(String str) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.parse(str);
    }

    /**
     * Same pattern, but read in the device's default time zone.
     */
    private static Date parseLocalDate(String str) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(str);
    }
}
