/*
 * Receives the Custom Tabs client when the service connects, and a notice when the connection
 * drops.
 */
package com.sydania.news.customtabs;

import android.support.customtabs.CustomTabsClient;

public interface CustomTabsConnectionCallback
{
    void onConnected(CustomTabsClient client);
    void onDisconnected();
}
