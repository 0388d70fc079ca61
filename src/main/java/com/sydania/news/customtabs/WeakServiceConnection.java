/*
 * Forwards Custom Tabs service connect and disconnect events to a callback that it holds only
 * through a weak reference, so the connection does not keep that callback reachable. If the
 * callback has been garbage-collected, events are dropped silently.
 */
package com.sydania.news.customtabs;

import android.content.ComponentName;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

public class WeakServiceConnection extends CustomTabsServiceConnection
{
    private WeakReference<CustomTabsConnectionCallback> callback;

    public WeakServiceConnection(CustomTabsConnectionCallback callback)
    {
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client)
    {
        // The reference is read once into a local variable so that the null check and the call use
        // the same object.
        CustomTabsConnectionCallback connectionCallback = this.callback.get();
        if (connectionCallback != null)
        {
            connectionCallback.onConnected(client);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        CustomTabsConnectionCallback connectionCallback = this.callback.get();
        if (connectionCallback != null)
        {
            connectionCallback.onDisconnected();
        }
    }
}
