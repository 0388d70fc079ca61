/*
 * Downloads a url over HttpURLConnection and returns its body as bytes or as UTF-8 text, with a
 * leading byte order mark stripped. fetchBytes follows at most one extra redirect by hand after
 * the connection's own following. It copies the final status into errorCode when one is given, and
 * turns any failure inside its try block into null, which the text methods pass on unchanged.
 */
package com.sydania.news.core.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.IOUtils;

public class UrlFetcher {

    /**
     * 25000 ms, used for both the connect and the read timeout when the caller gives no timeouts.
     */
    private final static int DEFAULT_TIMEOUT = 25000; // default connect and read timeout in milliseconds

    public static String fetchText (String feedUrl) throws IOException {
        byte[] data = fetchBytes (feedUrl, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT, null);
        if (data == null) {
            return null;
        }

        return IOUtils.toString(data, "utf-8");
    }

    public static String fetchText (String feedUrl, AtomicInteger errorCode) throws IOException {
        return fetchText(feedUrl, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT, errorCode);
    }

    public static String fetchText (String feedUrl, int connectTimeout, int readTimeout, AtomicInteger errorCode) throws IOException {
        byte[] data = fetchBytes (feedUrl, connectTimeout, readTimeout, errorCode);
        if (data == null) {
            return null;
        }

        return IOUtils.toString(data, "utf-8");
    }

    public static byte[] fetchBytes (String link, int connectTimeout, int readTimeout, AtomicInteger errorCode) throws IOException {

        // This is a JVM-wide system property, so keep-alive is turned off for every later
        // connection in the process, not only this one.
        System.setProperty("http.keepAlive", "false");

        // A malformed link fails here, before the try, so it reaches the caller as an exception
        // instead of as null.
        URL url = new URL(link);
        HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
        try {
            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setReadTimeout(readTimeout);

            // Open and get the result
            urlConnection.setDoInput(true);
            urlConnection.setInstanceFollowRedirects(true);
            // setFollowRedirects is static and changes the default for every HttpURLConnection
            // created afterwards.
            HttpURLConnection.setFollowRedirects(true);

            int responseCode = urlConnection.getResponseCode();
            // A 301, 302 or 303 still seen here is one that automatic following did not handle,
            // such as a change between http and https. The Location header is opened once with the
            // same timeouts, and a further redirect is not followed.
            boolean is302_1 = (responseCode != HttpURLConnection.HTTP_OK) && (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_SEE_OTHER || responseCode == HttpURLConnection.HTTP_MOVED_PERM); //http redirects
            if (is302_1) {
                String newUrlString = urlConnection.getHeaderField("Location");
                URL newUrl = new URL(newUrlString);

                urlConnection = (HttpURLConnection)newUrl.openConnection();
                urlConnection.setConnectTimeout(connectTimeout);
                urlConnection.setReadTimeout(readTimeout);
                urlConnection.setDoInput(true);

            }
            // The code is recorded before getInputStream, so an error status such as 404 still
            // reaches the caller even though reading the body then throws and the method returns
            // null.
            if (errorCode != null) {
                errorCode.set(urlConnection.getResponseCode());
            }

            InputStream inputStream = urlConnection.getInputStream();
            return IOUtils.toByteArray(new org.apache.commons.io.input.BOMInputStream(inputStream));

        } catch (Exception e) {
            return null;
        } finally {
            urlConnection.disconnect();
        }
    }
}
