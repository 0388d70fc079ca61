/*
 * Creates the LocationService interface from the client that WeatherLocationClient.getClient
 * returns. It then runs one city search against StandInServer on the test thread.
 */
package com.sydania.news.core.net.service;

import static org.junit.Assert.assertEquals;

import com.sydania.news.core.net.client.WeatherLocationClient;
import com.sydania.news.core.net.location.LocationSearchResponse;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocationServiceTest {
    @Test
    public void searchesCities() throws Exception {
        StandInServer.start(new File("stubs/server-data"));

        // execute runs the call on this thread, and body gives the parsed LocationSearchResponse.
        // searchCities takes the search text and a key.
        LocationSearchResponse found = WeatherLocationClient.getClient().create(LocationService.class)
                .searchCities("Springfield", "key").execute().body();

        // The three admin districts must come back in this order.
        assertEquals(Arrays.asList("Illinois", "Missouri", "Massachusetts"), found.location.adminDistricts);
    }
}
