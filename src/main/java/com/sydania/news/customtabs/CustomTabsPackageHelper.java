/*
 * Picks the package to open Custom Tabs by asking the package manager which apps handle web links
 * and which of those also offer the Custom Tabs service.
 */
package com.sydania.news.customtabs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds a browser that supports Custom Tabs: the default browser when it does, else the first one.
 */
class CustomTabsPackageHelper
{
    static String findSupportingPackage(Context context)
    {
        PackageManager pm = context.getPackageManager();
        // Any http address would do here; it only lets the package manager list the apps that
        // handle web links.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        ResolveInfo defaultHandler = pm.resolveActivity(viewIntent, 0);
        String defaultPackage = defaultHandler != null && defaultHandler.activityInfo != null ? defaultHandler.activityInfo.packageName : null;

        List<String> supporting = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(viewIntent, 0))
        {
            Intent serviceIntent = new Intent("android.support.customtabs.action.CustomTabsService");
            serviceIntent.setPackage(info.activityInfo.packageName);
            if (pm.resolveService(serviceIntent, 0) != null)
                supporting.add(info.activityInfo.packageName);
        }
        // Null means no installed app that handles web links offers the service.
        if (supporting.isEmpty())
            return null;
        // When the default handler is not among the supporting packages, the first one in the
        // query's order is returned.
        return supporting.contains(defaultPackage) ? defaultPackage : supporting.get(0);
    }
}
