/*
 * Static queries about the device and the running app: process importance, SDK level, version
 * strings from the package manager and resources, debug flags, tablet layout and dp–px conversion.
 * Several of them read through App.getAppContext, so the application must already be created when
 * they are called.
 */
package com.sydania.news.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.sydania.news.R;
import com.sydania.news.App;

public class DeviceUtils {

    public static boolean isAppInForeground() {
        // getMyMemoryState fills in the importance of this process. Foreground and visible both
        // count as being in the foreground.
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        return appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Returns an empty string when the package lookup fails, so getDeviceInfo then ends with ", ".
     */
    public static String getAppVersionName() {
        String versionName = "";
        try {
            Context context = App.getAppContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("CommonUtils", "Error in getting PackageInfo");
        }
        return versionName;
    }

    public static String getFrameworkVersion() {
        return App.getAppContext().getString(R.string.framework_version);
    }

    public static String getAppLabel() {
        Context context = App.getAppContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Model, Android version and app version in one line, e.g. "Pixel 3, Android 9, 3.14.0".
     */
    public static String getDeviceInfo() {
        return getDeviceModel() + ", Android " + getOsVersion() + ", " + getAppVersionName();
    }

    public static boolean isDebugBuild() {
        // Decided by the package name suffix alone: an id ending in .debug or .qa counts as a
        // debug build, and any other does not.
        String packageName = App.getAppContext().getPackageName();
        return packageName != null && (packageName.endsWith(".debug") || packageName.endsWith(".qa"));
    }

    public static boolean isDebugFeaturesEnabled() {
        Context context = App.getAppContext();
        Resources resources = context.getResources();
        return resources.getBoolean(R.bool.enable_debug_features);
    }

    public static boolean isTablet() {
        return App.getAppContext().getResources().getBoolean(R.bool.is_tablet);
    }

    public static float pxToDp(float px, Context context) {
        // Divides by densityDpi over DENSITY_DEFAULT (160). At 320 dpi the factor is 2, so 100 px
        // becomes 50 dp.
        return px / ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static int dpToPx(int dp, Context context) {
        // Multiplies by the horizontal xdpi over 160 and rounds: with xdpi 320, 10 dp becomes 20
        // px.
        return Math.round((float) dp * (context.getResources().getDisplayMetrics().xdpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }
}
