/*
 * Callback that takes a session string through onSessionChanged.
 */
package com.sydania.news.session;

public interface SessionListener {
    void onSessionChanged(String session);
}
