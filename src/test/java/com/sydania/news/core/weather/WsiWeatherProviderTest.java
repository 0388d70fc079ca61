/*
 * Loads reports through WsiWeatherProvider from StandInServer and checks the parsed
 * WeatherResponse and the static report cache. The first test loads six times from one provider
 * and inspects only the last result. That way, any counts carried over between loads would show up
 * as extra forecasts. The second test uses other coordinates, whose report has a day without a
 * moonrise.
 */
package com.sydania.news.core.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.core.model.weather.WeatherResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WsiWeatherProviderTest {

    @Test
    public void everyLoadReadsTheWholeReportAndCachesIt() throws Exception {
        StandInServer.start(new File("stubs/server-data"));
        LatLng springfield = new LatLng(39.7817, -89.6501);
        WsiWeatherProvider provider = new WsiWeatherProvider(springfield, false, "1");

        // The report has two days, so six loads pass the ten-day limit if it spanned loads.
        WeatherResponse last = null;
        // With two days per report, six loads would total 12 entries. Getting 2 back at the end
        // shows the last load counted from zero.
        for (int i = 0; i < 6; i++) {
            last = provider.loadReport(RuntimeEnvironment.getApplication(), "en");
        }

        assertEquals("Springfield", last.getSummary().getDescription());
        assertEquals(34, last.getConditions().getCurrentTemp());
        assertEquals(2, last.getHourlyForecasts().size());
        assertEquals(2, last.getDailyForecasts().size());
        // The first alert's category comes from its level, here watch.
        assertEquals("watch", last.getAlerts().get(0).getCategory());
        // The cache is keyed by coordinates: a new LatLng with the same values returns the same
        // report.
        assertEquals(last, WsiWeatherProvider.getCachedReport(new LatLng(39.7817, -89.6501)));
    }

    @Test
    public void aDayWithoutMoonriseStillLoads() throws Exception {
        StandInServer.start(new File("stubs/server-data"));
        WsiWeatherProvider provider = new WsiWeatherProvider(new LatLng(39.8, -89.65), false, "1");

        WeatherResponse report = provider.loadReport(RuntimeEnvironment.getApplication(), "en");

        // The missing moonrise comes back as null and does not stop the rest of the day loading.
        assertNull(report.getDailyForecasts().get(0).getMoonrise());
    }
}
