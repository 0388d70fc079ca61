/*
 * Fetches an XML weather report over HTTP for one location and turns it into a WeatherResponse.
 * loadReport builds the URL, opens the stream with openStream, then steps through parser events,
 * sending City, CurrentObservation, Hour, Day and Alert start tags to per-element methods. Those
 * methods read only attributes into model objects, through number and date helpers that turn
 * missing numbers into defaults. The hour and day counters are instance state reset by each load.
 * Finished reports go into a static map keyed by LatLng and shared by all instances, which
 * getCachedReport reads.
 */
package com.sydania.news.core.weather;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.sydania.news.core.model.weather.Conditions;
import com.sydania.news.core.model.weather.DailyForecast;
import com.sydania.news.core.model.weather.HourlyForecast;
import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.core.model.weather.Summary;
import com.sydania.news.core.model.weather.WeatherAlert;
import com.sydania.news.core.model.weather.WeatherResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class WsiWeatherProvider {

    private static final String TAG = "d";

    /**
     * Namespace processing is switched off before parsing, so passing null here matches attributes
     * by their plain name.
     */
    private static final String NO_NAMESPACE = null;

    /**
     * The three %s slots take, in order, the locale field, the latitude and the longitude;
     * buildUrl fills them.
     */
    private static String REPORT_URL_FORMAT = "http://data-services.belronor.com/2004-01/%s/weather/Report/%s/%s";
    /**
     * Static, so reports loaded by any instance are visible to every caller; lookups rely on
     * LatLng's equals and hashCode.
     */
    private static Map<LatLng, WeatherResponse> reportCache = new HashMap<>(1);

    private boolean cacheEnabled;

    /**
     * Passed to buildUrl as its customerId argument, so it fills the first path slot of the report
     * URL.
     */
    private String locale;

    /**
     * Hours and days taken so far by the running loadReport, at most 48 and 10.
     */
    private int hourCount = 0;
    private int dayCount = 0;

    /**
     * Supplies the coordinates for the URL and is the key under which the report is cached.
     */
    private LatLng location;

    /**
     * @param cacheEnabled When set, parsing stops after the current observation and the loaded report is not stored in the cache.
     */
    public WsiWeatherProvider(LatLng location, boolean cacheEnabled, String locale) {
        this.location = location;
        this.cacheEnabled = cacheEnabled;
        this.locale = locale;
    }

    /**
     * Unless cache was enabled during the object creation, the loaded report will be cached. Cached items may be requested by
     * {@link #getCachedReport(LatLng)}.
     * @return the weather report for the location passed in the constructor, or null if no report could be loaded.
     */
    public WeatherResponse loadReport(Context context, String langCode) throws IOException, XmlPullParserException, ParseException {
        InputStream is = null;
        WeatherResponse response = null;
        try {
            String reportUrl = buildUrl(location, locale, langCode);
            // On a non-empty URL this branch opens the stream; a null stream (non-200 answer)
            // leaves response null.
            if (!reportUrl.isEmpty()) {
                is = openStream(reportUrl);
                if (is != null) {
                    XmlPullParser xpp = Xml.newPullParser();
                    xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    // A null encoding lets the parser work out the encoding from the document
                    // itself.
                    xpp.setInput(is, null);

                    response = new WeatherResponse();
                    WeatherAlert alert;
                    // Reset here because the counters are fields and would otherwise carry over
                    // from an earlier load on this instance.
                    hourCount = 0;
                    dayCount = 0;

                    // Cleared only by CurrentObservation when cacheEnabled is set, ending the loop
                    // before any forecasts or alerts are read.
                    boolean parsing = true;

                    int event = xpp.getEventType();
                    while (parsing && event != XmlPullParser.END_DOCUMENT) {
                        // getName() is only used inside the START_TAG case, where it is always the
                        // element name.
                        String name = xpp.getName();
                        switch (event) {
                            case XmlPullParser.START_TAG:
                                // Checked apart from the switch below, which has no City case, so
                                // a City tag is handled only here.
                                if (name.equals("City")) {
                                    response.setSummary(parseCity(xpp));
                                }
                                switch (name) {
                                    case "CurrentObservation":
                                        response.setConditions(parseCurrent(xpp));
                                        parsing = !cacheEnabled; // parsing stops here when cacheEnabled is set
                                        break;
                                    case "Hour":
                                        // Hour elements past the 48th are skipped, but the loop
                                        // keeps reading so Day and Alert elements later in the
                                        // document are still seen.
                                        if (hourCount < 48) {
                                            response.addHourlyForecast(parseHourly(xpp));
                                            hourCount++;
                                        }
                                        break;
                                    case "Day":
                                        if (dayCount < 10) {
                                            response.addDailyForecast(parseDaily(xpp));
                                            dayCount++;
                                        }
                                        break;
                                    // Alerts have no limit; a bad StartTime or EndTime makes
                                    // parseAlert throw ParseException, which leaves loadReport
                                    // without caching anything.
                                    case "Alert":
                                        alert = parseAlert(xpp, context);
                                        response.addAlert(alert);
                                        break;
                                }
                                break;
                        }
                        // Every nested element is also visited, because the per-element parsers
                        // read attributes only and never move the parser.
                        event = xpp.next();
                    }
                }
            } else {
                Log.e(TAG, "WSI weather provider has not been found");
            }

        } finally {
            // Runs even when parsing throws; a failure to close is logged rather than thrown, so
            // it cannot hide the original exception.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException happened during closing inputStream", e);
                }
            }
        }
        // we have parsed report now we should store it in a cache...
        if (!cacheEnabled) {
            // When the URL was empty or the server did not answer 200, response is null and that
            // null is stored too, so getCachedReport then returns null exactly as for an uncached
            // location.
            reportCache.put(location, response);
        }
        return response;
    }

    /**
     * @param location location which forecast is searched
     * @return available {@link com.sydania.news.core.model.weather.WeatherResponse} for a location or null if no report cached for the specified location
     */
    public static WeatherResponse getCachedReport(LatLng location) {
        // Static lookup into the shared map; it never starts a download.
        return reportCache.get(location);
    }

    private Summary parseCity(XmlPullParser xpp) throws IOException, XmlPullParserException {

        String id = xpp.getAttributeValue(NO_NAMESPACE, "Id");

        String name = xpp.getAttributeValue(NO_NAMESPACE, "Name");

        String timeZone = xpp.getAttributeValue(NO_NAMESPACE, "TimeZone");

        Summary summary = new Summary();
        summary.setTitle(id);
        summary.setDescription(name);
        // TimeZone is read as an integer through parseInt, so a missing value gives 0 and a
        // non-numeric one throws NumberFormatException.
        summary.setCount(parseInt(timeZone, 0));

        return summary;
    }

    /**
     * Copies the CurrentObservation attributes into one Conditions object; numeric ones go through
     * parseInt or parseFloat, giving 0 when absent, while text ones are stored as given and may be
     * null.
     */
    private Conditions parseCurrent(XmlPullParser xpp) throws IOException, XmlPullParserException {

        String tempF = xpp.getAttributeValue(NO_NAMESPACE, "TempF");
        Conditions conditions = new Conditions();
        conditions.setCurrentTemp(parseInt(tempF, 0));

        String tempC = xpp.getAttributeValue(NO_NAMESPACE, "TempC");
        conditions.setFeelsLike(parseInt(tempC, 0));

        String twentyFourHrMaxTempF = xpp.getAttributeValue(NO_NAMESPACE, "TwentyFourHrMax");
        conditions.setSummaryText(twentyFourHrMaxTempF);

        String twentyFourHrMinTempF = xpp.getAttributeValue(NO_NAMESPACE, "TwentyFourHrMin");
        conditions.setTimeZone(twentyFourHrMinTempF);

        String dewPointF = xpp.getAttributeValue(NO_NAMESPACE, "DewPtF");
        conditions.setHumidity(parseInt(dewPointF, 0));

        String dewPointC = xpp.getAttributeValue(NO_NAMESPACE, "DewPtC");
        conditions.setPressure(parseInt(dewPointC, 0));

        String relHumidity = xpp.getAttributeValue(NO_NAMESPACE, "RelHumidity");
        conditions.setVisibility(parseInt(relHumidity, 0));

        String windSpeedMph = xpp.getAttributeValue(NO_NAMESPACE, "WndSpdMph");
        conditions.setUvIndex(parseInt(windSpeedMph, 0));

        String windDegrees = xpp.getAttributeValue(NO_NAMESPACE, "WndDirDegr");
        conditions.setCloudCover(parseInt(windDegrees, 0));

        String windCardinal = xpp.getAttributeValue(NO_NAMESPACE, "WndDirCardinal");
        conditions.setIconUrl(windCardinal);

        String windGustMph = xpp.getAttributeValue(NO_NAMESPACE, "WndGustMph");
        conditions.setWindSpeed(parseInt(windGustMph, 0));

        String pressure = xpp.getAttributeValue(NO_NAMESPACE, "Pressure");
        // Parsed as a float, so a value such as "29.92" is kept with its fraction instead of
        // throwing as parseInt would.
        conditions.setRainfall(parseFloat(pressure, 0.0F));

        String sky = xpp.getAttributeValue(NO_NAMESPACE, "Sky");
        conditions.setConditionText(sky);

        String iconCode = xpp.getAttributeValue(NO_NAMESPACE, "IconCode");
        conditions.setWindDirection(parseInt(iconCode, 0));

        String visibility = xpp.getAttributeValue(NO_NAMESPACE, "Visibility");
        conditions.setWindGust(parseFloat(visibility, 0.0F));

        String heatIndexF = xpp.getAttributeValue(NO_NAMESPACE, "HeatIdxF");
        conditions.setDewPoint(parseInt(heatIndexF, 0));

        String heatIndexC = xpp.getAttributeValue(NO_NAMESPACE, "HeatIdxC");
        conditions.setMaxTemp(parseInt(heatIndexC, 0));

        String windChillF = xpp.getAttributeValue(NO_NAMESPACE, "WndChillF");
        conditions.setMinTemp(parseInt(windChillF, 0));

        String windChillC = xpp.getAttributeValue(NO_NAMESPACE, "WndChillC");
        conditions.setOzone(parseInt(windChillC, 0));

        String feelsLikeF = xpp.getAttributeValue(NO_NAMESPACE, "FeelsLikeF");
        conditions.setAirQuality(parseInt(feelsLikeF, 0));

        String feelsLikeC = xpp.getAttributeValue(NO_NAMESPACE, "FeelsLikeC");
        conditions.setMoonPhase(parseInt(feelsLikeC, 0));

        String threeHrPrecip = xpp.getAttributeValue(NO_NAMESPACE, "ThreeHrPrecip");
        conditions.setSnowfall(parseFloat(threeHrPrecip, 0.0F));

        String sixHrPrecip = xpp.getAttributeValue(NO_NAMESPACE, "SixHrPrecip");
        conditions.setPrecipitation(parseFloat(sixHrPrecip, 0.0F));

        String twentyFourHrPrecip = xpp.getAttributeValue(NO_NAMESPACE, "TwentyFourHrPrecip");
        conditions.setHeatIndex(parseFloat(twentyFourHrPrecip, 0.0F));

        return conditions;
    }

    /**
     * The two time attributes go through parseUtcDate, which has no empty check, unlike parseTime.
     */
    private WeatherAlert parseAlert(XmlPullParser xpp, Context context) throws ParseException {

        String type = xpp.getAttributeValue(NO_NAMESPACE, "Type");

        String headline = xpp.getAttributeValue(NO_NAMESPACE, "Headline");

        String countyName = xpp.getAttributeValue(NO_NAMESPACE, "CountyName");

        String countyFips = xpp.getAttributeValue(NO_NAMESPACE, "CountyFips");

        String stateAbbr = xpp.getAttributeValue(NO_NAMESPACE, "StateAbbr");

        String startTime = xpp.getAttributeValue(NO_NAMESPACE, "StartTime");

        String endTime = xpp.getAttributeValue(NO_NAMESPACE, "EndTime");

        String bulletin = xpp.getAttributeValue(NO_NAMESPACE, "Bulletin");
        WeatherAlert alert = new WeatherAlert();
        alert.setEvent(type);
        alert.setSender(headline);
        alert.setAreaDescription(countyName);
        alert.setCountyCode(countyFips);
        alert.setStateCode(stateAbbr);
        alert.setEffectiveDate(parseUtcDate(startTime));
        alert.setExpiresDate(parseUtcDate(endTime));
        // Called after the area, county and state fields are set and before the bulletin text.
        alert.resolveLocationLabel(context);
        alert.setSummary(bulletin);
        return alert;
    }

    private HourlyForecast parseHourly(XmlPullParser xpp) throws ParseException {
        HourlyForecast hour = new HourlyForecast();

        String weekDay = xpp.getAttributeValue(NO_NAMESPACE, "DayOfWeek");
        hour.setSourceName(weekDay);
        String windDirectionCardinal = xpp.getAttributeValue(NO_NAMESPACE, "WndDirCardinal");
        hour.setConditionText(windDirectionCardinal);

        String date = xpp.getAttributeValue(NO_NAMESPACE, "ValidDateLocal");
        // Read in the device's default time zone by parseLocalDate.
        hour.setTimestamp(parseLocalDate(date));

        String tempF = xpp.getAttributeValue(NO_NAMESPACE, "TempF");
        hour.setTemperature(parseInt(tempF, 0));

        String tempC = xpp.getAttributeValue(NO_NAMESPACE, "TempC");
        hour.setFeelsLike(parseInt(tempC, 0));

        String iconCode = xpp.getAttributeValue(NO_NAMESPACE, "IconCode");
        hour.setHumidity(parseInt(iconCode, 0));

        String prcpChance = xpp.getAttributeValue(NO_NAMESPACE, "PrecipChance");
        hour.setWindSpeed(parseInt(prcpChance, 0));

        String windSpeedMph = xpp.getAttributeValue(NO_NAMESPACE, "WndSpdMph");
        hour.setWindDirection(parseInt(windSpeedMph, 0));
        return hour;
    }

    /**
     * Copies one Day element into a DailyForecast; the four rise and set times use parseTime and
     * become null when the attribute is missing.
     */
    private DailyForecast parseDaily(XmlPullParser xpp) throws ParseException {
        DailyForecast day = new DailyForecast();

        String dayOfWeek = xpp.getAttributeValue(NO_NAMESPACE, "DayOfWk");
        day.setDateText(dayOfWeek);

        String validDateUtc = xpp.getAttributeValue(NO_NAMESPACE, "ValidDateUtc");
        day.setIconCode(validDateUtc);

        String uvIndex = xpp.getAttributeValue(NO_NAMESPACE, "UvIdx");
        day.setOzone(parseInt(uvIndex, 0));

        String hiTempF = xpp.getAttributeValue(NO_NAMESPACE, "HiTempF");
        day.setTempHigh(parseInt(hiTempF, 0));

        String hiTempC = xpp.getAttributeValue(NO_NAMESPACE, "HiTempC");
        day.setTempLow(parseInt(hiTempC, 0));

        String loTempF = xpp.getAttributeValue(NO_NAMESPACE, "LoTempF");
        day.setPrecipChance(parseInt(loTempF, 0));

        String loTempC = xpp.getAttributeValue(NO_NAMESPACE, "LoTempC");
        day.setHumidity(parseInt(loTempC, 0));

        String iconCode = xpp.getAttributeValue(NO_NAMESPACE, "IconCode");
        day.setPressure(parseInt(iconCode, 0));

        String iconCodeDay = xpp.getAttributeValue(NO_NAMESPACE, "IconCodeDay");
        day.setUvIndex(parseInt(iconCodeDay, 0));

        String iconCodeNight = xpp.getAttributeValue(NO_NAMESPACE, "IconCodeNight");
        day.setCloudCover(parseInt(iconCodeNight, 0));

        String windSpeedMph = xpp.getAttributeValue(NO_NAMESPACE, "WndSpdMph");
        day.setVisibility(parseInt(windSpeedMph, 0));

        String windSpeedMphNight = xpp.getAttributeValue(NO_NAMESPACE, "WndSpdMphNight");
        day.setDewPoint(parseInt(windSpeedMphNight, 0));

        String sunrise = xpp.getAttributeValue(NO_NAMESPACE, "Sunrise");
        day.setSunrise(parseTime(sunrise));

        String sunset = xpp.getAttributeValue(NO_NAMESPACE, "Sunset");
        day.setSunset(parseTime(sunset));

        String moonRise = xpp.getAttributeValue(NO_NAMESPACE, "Moonrise");
        day.setMoonrise(parseTime(moonRise));

        String moonSet = xpp.getAttributeValue(NO_NAMESPACE, "Moonset");
        day.setMoonset(parseTime(moonSet));

        String moonPhaseText = xpp.getAttributeValue(NO_NAMESPACE, "MoonPhaseText");
        day.setSummary(moonPhaseText);

        String precipChance = xpp.getAttributeValue(NO_NAMESPACE, "PrecipChance");
        day.setWindDirection(parseInt(precipChance, 0));

        String precipChanceNight = xpp.getAttributeValue(NO_NAMESPACE, "PrecipChanceNight");
        day.setMoonPhase(parseInt(precipChanceNight, 0));

        String windCardinal = xpp.getAttributeValue(NO_NAMESPACE, "WndDirCardinal");
        day.setTimeZone(windCardinal);

        String windCardinalNight = xpp.getAttributeValue(NO_NAMESPACE, "WndDirCardinalNight");
        day.setNightWindCardinal(windCardinalNight);

        String relHumidity = xpp.getAttributeValue(NO_NAMESPACE, "RelHumidity");
        day.setAirQuality(parseInt(relHumidity, 0));

        String relHumidityNight = xpp.getAttributeValue(NO_NAMESPACE, "RelHumidityNight");
        day.setMaxWindGust(parseInt(relHumidityNight, 0));

        String phraseNight = xpp.getAttributeValue(NO_NAMESPACE, "PhraseNight");
        day.setNightIcon(phraseNight);

        String phraseDay = xpp.getAttributeValue(NO_NAMESPACE, "PhraseDayC");
        day.setNightSummary(phraseDay);
        return day;
    }

    /**
     * Empty or null input returns defVal, so "12.5" gives 12.5f and a missing attribute gives
     * 0.0f; malformed text throws the unchecked NumberFormatException out of loadReport.
     */
    private float parseFloat(String floatStr, float defVal) {
        return TextUtils.isEmpty(floatStr)
                ? defVal
                : Float.valueOf(floatStr);
    }

    /**
     * Same rule for integers: "-3" gives -3, but "72.5" throws NumberFormatException because
     * Integer.valueOf accepts no fraction.
     */
    public int parseInt(String intStr, int defVal) {
        return TextUtils.isEmpty(intStr)
                ? defVal
                : Integer.valueOf(intStr);
    }

    private Date parseTime(String time) throws ParseException {
        // Locale.US makes the AM and PM markers parse whatever the device language is, so
        // "06:45:00 PM" gives 18:45; no date fields are given, so the result falls on the epoch
        // day in the default time zone.
        // A missing or empty value gives null.
        return TextUtils.isEmpty(time) ? null : new SimpleDateFormat("hh:mm:ss a", Locale.US).parse(time);
    }

    /**
     * A fresh formatter per call means no SimpleDateFormat instance is shared; the two-digit yy
     * year is placed within the century around the present, and the fields are read as UTC, not
     * local time.
     */
    private Date parseUtcDate(String date) throws ParseException {
        DateFormat dateFormat = new SimpleDateFormat("yy:MM:dd:HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.parse(date);
    }

    private Date parseLocalDate(String date) throws ParseException {
        // M accepts one- or two-digit months, and hh with a expects a 12-hour clock plus an AM/PM
        // marker; Locale.US keeps that marker parseable in any device language.
        return new SimpleDateFormat("M/dd/yyyy hh:mm:ss a", Locale.US).parse(date);
    }

    private InputStream openStream(String reportUrl) throws IOException {
        InputStream inputStream;
        URL url = new URL(reportUrl);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        // Connecting and each read give up after 15 seconds, throwing an IOException that passes
        // out of loadReport.
        urlConnection.setConnectTimeout(15 * 1000);
        urlConnection.setReadTimeout(15 * 1000);
        urlConnection.setRequestMethod("GET");
        urlConnection.setDoInput(true);
        // getResponseCode() sends the request; any status other than 200 yields null, which
        // loadReport treats as no report.
        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            inputStream = urlConnection.getInputStream();
        } else {
            inputStream = null;
        }
        return inputStream;
    }

    /**
     * @return Weather REST API URL
     */
    private String buildUrl(LatLng location, String customerId, String isoLangCode) {
        String resultUrl = REPORT_URL_FORMAT;
        if (isoLangCode != null) {
            // The query is appended before formatting, so a null language code simply gives a URL
            // without it.
            resultUrl += "?locale=" + isoLangCode;
            // Each %s takes its argument's string form, so latitude 40.5 and longitude -74.25 end
            // the path with /Report/40.5/-74.25, followed by ?locale=en when the code is "en".
            return String.format(Locale.getDefault(), resultUrl, customerId, location.latitude, location.longitude);
        }
        return String.format(Locale.getDefault(), resultUrl, customerId, location.latitude, location.longitude);
    }

}
