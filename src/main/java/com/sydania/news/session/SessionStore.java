/*
 * Holds one process-wide session string with the time it was set, and hands out "init" when there
 * is none.
 */
package com.sydania.news.session;

import android.text.TextUtils;

import java.util.Date;

/**
 * Singleton session
 */
public class SessionStore {
    private static SessionStore instance;

    public static synchronized SessionStore getInstance() {
        if (instance == null) {
            instance = new SessionStore();
        }

        return instance;
    }

    private String value;

    private long timestamp;

    public void setSession(String session) {
        // A null or empty session is ignored, keeping the previous value and its timestamp.
        if (!TextUtils.isEmpty(session)) {
            timestamp = new Date().getTime();
            value = session;
        }
    }

    public String getSession() {
        if (value == null) {
            value = "init";
        } else {
            // A session older than one hour starts over
            if (new Date().getTime() - timestamp >= 3600000L) {
                // Example: a read 3599999 ms after setSession returns the session, and one at
                // 3600000 ms returns "init". The timestamp is not updated, so reads keep returning
                // "init" until setSession runs again.
                value = "init";
            }
        }

        return value;
    }
}
