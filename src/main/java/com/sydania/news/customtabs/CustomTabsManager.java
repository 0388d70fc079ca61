/*
 * Opens URIs in a Custom Tab and keeps an optional connection to the Custom Tabs service. The
 * static openCustomTab needs no instance: it pins the intent to the package that
 * CustomTabsPackageHelper finds, or it hands the uri to a fallback. An instance binds through a
 * WeakServiceConnection, whose events arrive at onConnected and onDisconnected. Those two methods
 * set or clear the shared client and session fields, and getSession can return a session only once
 * a client is stored.
 */
package com.sydania.news.customtabs;

import android.app.Activity;
import android.net.Uri;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;

public class CustomTabsManager implements CustomTabsConnectionCallback
{
    public interface FallbackCallback
    {
        void onFallback(Activity activity, Uri uri);
    }

    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri, FallbackCallback callback)
    {
        String packageName = CustomTabsPackageHelper.findSupportingPackage(activity);

        // No package supporting Custom Tabs was found, so the uri is handed to the fallback
        if (packageName == null)
        {
            // When the fallback is also null, nothing happens at all and the uri is not opened.
            if (callback != null)
            {
                callback.onFallback(activity, uri);
            }
        }
        else
        {
            // Restricting the intent to the found package stops it from resolving to another
            // handler.
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    public interface ServiceStateListener
    {
        void onReady();
        void onGone();
    }

    private ServiceStateListener listener;

    private CustomTabsClient client;
    private CustomTabsSession session;
    private CustomTabsServiceConnection connection;

    public CustomTabsManager()
    {

    }

    @Override
    public void onConnected(CustomTabsClient client)
    {
        this.client = client;
        // The zero passed to warmup is its flags argument.
        this.client.warmup(0L);

        if (listener != null)
        {
            listener.onReady();
        }
    }

    @Override
    public void onDisconnected()
    {
        this.client = null;
        this.session = null;

        if (listener != null)
        {
            listener.onGone();
        }
    }

    public void unbind(Activity activity)
    {
        // Clearing the connection below makes a second unbind return here instead of unbinding
        // twice.
        if (this.connection == null)
        {
            return;
        }

        activity.unbindService(this.connection);

        this.client = null;
        this.session = null;
        this.connection = null;
    }

    public void bind(Activity activity)
    {
        // If a client is already stored, nothing is done; if no supporting package exists, no bind
        // is attempted and client stays null.
        if (client != null)
        {
            return;
        }

        String packageName = CustomTabsPackageHelper.findSupportingPackage(activity);

        if (packageName == null)
        {
            return;
        }

        connection = new WeakServiceConnection(this);
        CustomTabsClient.bindCustomTabsService(activity, packageName, connection);
    }

    public CustomTabsSession getSession()
    {
        // Without a client, any cached session is dropped; otherwise one session is created lazily
        // and reused until onDisconnected or unbind clears it.
        if (client == null)
        {
            session = null;
        }
        else if (session == null)
        {
            session = client.newSession(null);
        }

        return session;
    }
}
