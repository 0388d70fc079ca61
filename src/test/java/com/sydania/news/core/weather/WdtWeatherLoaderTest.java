/*
 * Loads weather and alerts with WdtWeatherLoader from files served by StandInServer. It checks how
 * feed values land in the Conditions, forecast and alert objects. The loader helper fills
 * WeatherAlertLookup's weather code, alert type and alert level tables before each loader is
 * built. Both tests use the same coordinates, so the second can look up the alert list in the
 * cache keyed by that LatLng.
 */
package com.sydania.news.core.weather;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sydania.news.core.model.weather.Conditions;
import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.core.model.weather.WeatherAlert;
import com.sydania.news.core.model.weather.WeatherResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WdtWeatherLoaderTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start(new File("stubs/server-data"));
    }

    private static WdtWeatherLoader loader() {
        // The three lookup tables are filled before building the loader, so codes in the feed can
        // be turned into names.
        WeatherAlertLookup.initWeatherCodes();
        WeatherAlertLookup.initAlertTypes();
        WeatherAlertLookup.initAlertLevels();
        return new WdtWeatherLoader(RuntimeEnvironment.getApplication(), new LatLng(39.95, -83.0), "id", "key");
    }

    @Test
    public void theMegaFeedGivesConditionsAndForecasts() {
        WeatherResponse weather = loader().loadWeatherSync();

        assertEquals("Springfield", weather.getSummary().getDescription());
        Conditions now = weather.getConditions();
        assertEquals(34, now.getCurrentTemp());
        assertEquals(75, now.getWindDirection());
        // 52800 feet divided by 5280 feet per mile gives 10.
        assertEquals(10f, now.getWindGust(), 0f); // the visibility, 52800 ft, in miles
        // Six hours of forecast: the 3 and 6 hour values are read, the 24 hour one is 0.
        assertEquals(20f, now.getSnowfall(), 0f);
        assertEquals(30f, now.getPrecipitation(), 0f);
        // The heat index stays 0, which matches the apparent temperature being read as a wind
        // chill below.
        assertEquals(0f, now.getHeatIndex(), 0f);
        // An apparent temperature of 29 is a wind chill, not a heat index.
        assertEquals(29, now.getMinTemp());
        assertEquals(0, now.getDewPoint());
        assertEquals(6, weather.getHourlyForecasts().size());
        assertEquals(5, weather.getDailyForecasts().size());
        assertEquals(38, weather.getTodayForecast().getTempHigh());
        // Today's summary holds a moon phase name, while the next day's summary reads N/A.
        assertEquals("Waxing Crescent", weather.getTodayForecast().getSummary());
        assertEquals("N/A", weather.getDailyForecasts().get(1).getSummary());
    }

    @Test
    public void theAlertCodeNamesTypeAndLevel() {
        List<WeatherAlert> alerts = loader().loadAlertsSync();

        WeatherAlert alert = alerts.get(0);
        // The sender holds the alert type name and the category holds its level. Both are looked
        // up from the alert code through the tables that loader() filled.
        assertEquals("Winter Storm Watch", alert.getSender());
        assertEquals("watch", alert.getCategory());
        assertEquals("Springfield", alert.getAreaDescription());
        // loadAlertsSync also stores the list in a static cache. A new LatLng with the same
        // coordinates finds that list.
        assertEquals(alerts, WdtWeatherLoader.getCachedAlerts(new LatLng(39.95, -83.0)));
    }
}
