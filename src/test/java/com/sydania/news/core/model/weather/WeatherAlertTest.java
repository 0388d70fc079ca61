/*
 * Checks how WeatherAlert derives a category from its event text and a location label from its
 * county and state codes. The alert helper sets the event and both codes, then calls
 * resolveLocationLabel with the Robolectric application context. The expected labels are read from
 * the same string resources, not written as fixed text.
 */
package com.sydania.news.core.model.weather;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeatherAlertTest {

    private static WeatherAlert alert(String event, String countyCode, String stateCode) {
        WeatherAlert alert = new WeatherAlert();
        alert.setEvent(event);
        alert.setCountyCode(countyCode);
        alert.setStateCode(stateCode);
        // Called only after both codes are set, because the label is worked out from them.
        alert.resolveLocationLabel(RuntimeEnvironment.getApplication());
        return alert;
    }

    @Test
    public void theCategoryIsTheLevelNamedInTheEvent() {
        assertEquals("warning", alert("Tornado Warning", "1", "OH").getCategory());
        assertEquals("watch", alert("Winter Storm Watch", "1", "OH").getCategory());
        // Case does not matter: ADVISORY still gives advisory.
        assertEquals("advisory", alert("Wind ADVISORY", "1", "OH").getCategory());
        assertEquals("other", alert("Special Weather Statement", "1", "OH").getCategory());
        // A null event gives other instead of throwing.
        assertEquals("other", alert(null, "1", "OH").getCategory());
    }

    @Test
    public void theLabelNamesTheKindOfPlace() {
        Context context = RuntimeEnvironment.getApplication();
        // County code 0 gives the city label even with state LA. A full county code gives parish
        // under LA, borough under AK and county under OH.
        assertEquals(context.getString(com.sydania.news.R.string.frn_weather_city), alert("", "0", "LA").getLocationLabel());
        assertEquals(context.getString(com.sydania.news.R.string.frn_weather_parish), alert("", "22001", "LA").getLocationLabel());
        assertEquals(context.getString(com.sydania.news.R.string.frn_weather_borough), alert("", "02020", "AK").getLocationLabel());
        assertEquals(context.getString(com.sydania.news.R.string.frn_weather_county), alert("", "39023", "OH").getLocationLabel());
    }
}
