/*
 * Reports the kind of the active connection and downloads a URL's body as text. The download opens
 * a connection, checks the status, reads the whole body into memory and decodes it, and any
 * failure becomes a NetworkException.
 */
package com.belronor.android.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belronor.android.framework.exception.NetworkException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {

    public static ConnectionType getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts the same as having no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return ConnectionType.NONE;
        }
        // Any connected type other than Wi-Fi, such as Ethernet, is reported as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? ConnectionType.WIFI : ConnectionType.MOBILE;
    }

    /**
     * The body of a GET request in the given charset. Failures and answers other than 200 throw.
     */
    public static String download(String url, String charset) throws NetworkException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The connect and the read each time out after 15 seconds.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new NetworkException(url + " answered " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                // Decoding after the whole body is read keeps multi-byte characters from being
                // split at buffer edges.
                return out.toString(charset);
            }
        } catch (IOException e) {
            // An unknown charset raises UnsupportedEncodingException, an IOException, so it is
            // wrapped here too.
            throw new NetworkException(url, e);
        } finally {
            // Runs on every path, including the non-200 throw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
