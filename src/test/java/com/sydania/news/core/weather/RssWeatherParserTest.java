/*
 * Parses the weather RSS feed from StandInServer with RssWeatherParser and checks the Location2
 * that parse().getLocation() returns. In this result, getName holds the forecast text, getFullName
 * and getCountry hold the forecaster's name and title, getRegion holds an image URL, and
 * getLastUpdated holds the item's time.
 */
package com.sydania.news.core.weather;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sydania.news.core.model.weather.Location2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RssWeatherParserTest {

    @Test
    public void onlyTheTodaysForecastItemIsRead() throws Exception {
        StandInServer.start(new File("stubs/server-data"));

        Location2 today = new RssWeatherParser("http://developer.feeds.example/feed/weather/today?clienttype=rss").parse().getLocation();

        // The forecast text keeps its line break. Text from any other item in the feed would fail
        // these checks.
        assertEquals("Partly cloudy, with a high of 38.\nSnow arrives Tuesday night.", today.getName());
        assertEquals("Dana Reyes", today.getFullName());
        assertEquals("Chief Meteorologist", today.getCountry());
        assertEquals("http://developer.feeds.example/images/1001.png", today.getRegion());
        // The time is compared as epoch milliseconds, so any offset in the feed's date must
        // already have been applied.
        assertEquals(1797247800000L, today.getLastUpdated().getTime());
    }
}
