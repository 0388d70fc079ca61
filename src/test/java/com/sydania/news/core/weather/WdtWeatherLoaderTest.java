package com.sydania.news.core.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.core.model.weather.WeatherAlert;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WdtWeatherLoaderTest {
    @Test
    public void alertsComeFromTheXmlFeed() throws Exception {
        StandInServer.start(new File("stubs/server-data"));

        List<WeatherAlert> alerts = new WdtWeatherLoader(RuntimeEnvironment.getApplication(),
                new LatLng(39.8, -89.65), "user", "key").loadAlertsSync();

        assertEquals(1, alerts.size());
        assertEquals("Springfield", alerts.get(0).getAreaDescription());
        assertTrue(alerts.get(0).getSummary().startsWith("Winter Storm Watch"));
    }
}
