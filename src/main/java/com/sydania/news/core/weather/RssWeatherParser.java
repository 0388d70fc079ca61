/*
 * Downloads an RSS document with an HTTP GET and walks it with Android SAX element listeners. It
 * copies text from the item titled "Today's Forecast" into a Location2, which is attached to the
 * LocationInfo that parse returns. The title field is shared between listeners: each item's plain
 * title sets it, and the others test it through isTodaysForecast. So an item's title must come
 * before its other children.
 */
package com.sydania.news.core.weather;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import com.sydania.news.core.model.weather.LocationInfo;
import com.sydania.news.core.model.weather.Location2;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;

public final class RssWeatherParser {
    private static final String TAG = "a";
    /**
     * Gets a Location2 only when a stream was opened, since buildHandler runs only then.
     */
    private LocationInfo forecast;
    /**
     * Keeps the last item title seen, and is not reset between items or between parse calls.
     */
    private String title;
    private String url;

    public RssWeatherParser(String str) {
        this.forecast = new LocationInfo();
        this.url = str;
    }

    /**
     * Exceptions, including one thrown by a listener mid-document, are logged and swallowed, so
     * the caller gets whatever was filled in before the failure. A non-200 response leaves the
     * forecast without a location.
     */
    public LocationInfo parse() throws IOException {
        try {
            InputStream openStream = openStream(this.url);
            if (openStream != null) {
                Xml.parse(openStream, Xml.Encoding.UTF_8, buildHandler());
            }
        } catch (Exception e) {
            Log.e(TAG, "Parse RssWeatherForecast failed", e);
        }
        return this.forecast;
    }

    private ContentHandler buildHandler() {
        RootElement rootElement = new RootElement("rss");
        // Plain getChild matches elements with no namespace, while the byline and its children
        // must be in the worldnow namespace.
        Element child = rootElement.getChild("channel").getChild("item");
        final Location2 location2 = new Location2();
        this.forecast.setLocation(location2);
        // This is the only unconditional listener, since its value drives the filter in every
        // other one.
        child.getChild("title").setEndTextElementListener(new EndTextElementListener() {
            public void end(String str) {
                RssWeatherParser.this.title = str;
            }
        });
        Element child2 = child.getChild("http://www.worldnow.com", "byline");
        // Values go into the setters shown, e.g. the byline first name is stored as city and the
        // last name as state.
        child2.getChild("http://www.worldnow.com", "firstname").setEndTextElementListener(new EndTextElementListener() {
            public void end(String str) {
                if (RssWeatherParser.this.isTodaysForecast()) {
                    location2.setCity(str);
                }
            }
        });
        child2.getChild("http://www.worldnow.com", "lastname").setEndTextElementListener(new EndTextElementListener() {
            public void end(String str) {
                if (RssWeatherParser.this.isTodaysForecast()) {
                    location2.setState(str);
                }
            }
        });
        child2.getChild("http://www.worldnow.com", "title").setEndTextElementListener(new EndTextElementListener() {
            public void end(String str) {
                if (RssWeatherParser.this.isTodaysForecast()) {
                    location2.setCountry(str);
                }
            }
        });
        child.getChild("http://www.worldnow.com", "lastupdatedate").setEndTextElementListener(new EndTextElementListener() {
            public void end(String str) {
                if (RssWeatherParser.this.isTodaysForecast()) {
                    location2.setLastUpdated(str);
                }
            }
        });
        child.getChild("description").setEndTextElementListener(new EndTextElementListener() {
            public void end(String str) {
                if (RssWeatherParser.this.isTodaysForecast()) {
                    location2.setName(str);
                }
            }
        });
        // Reads the url attribute at element start; an enclosure with no attributes is skipped.
        child.getChild("enclosure").setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                if (RssWeatherParser.this.isTodaysForecast() && attributes.getLength() > 0) {
                    location2.setRegion(attributes.getValue("url"));
                }
            }
        });
        child2.getChild("http://www.worldnow.com", "profileimage").setEndTextElementListener(new EndTextElementListener() {
            public void end(String str) {
                if (RssWeatherParser.this.isTodaysForecast()) {
                    location2.setPostalCode(str);
                }
            }
        });
        return rootElement.getContentHandler();
    }

    /**
     * Case-sensitive exact match; before any title has been seen this throws, which parse catches
     * and logs.
     */
    private boolean isTodaysForecast() {
        return this.title.equals("Today's Forecast");
    }

    private InputStream openStream(String str) throws IOException {
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(str).openConnection();
        httpURLConnection.setConnectTimeout(15000);
        httpURLConnection.setReadTimeout(15000);
        httpURLConnection.setRequestMethod("GET");
        httpURLConnection.setDoInput(true);
        // Any status other than 200 gives null, so parse skips parsing and returns the forecast
        // unchanged.
        return httpURLConnection.getResponseCode() == 200 ? httpURLConnection.getInputStream() : null;
    }
}
