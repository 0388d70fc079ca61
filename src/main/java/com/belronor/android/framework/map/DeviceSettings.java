/*
 * Keeps a device identifier and an app version string for the map settings. The id is read from
 * shared preferences, and is created and stored when absent. The version is looked up from the
 * package manager once and then cached in memory. This setting supplies no XML configurator.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.settings.DebugLog;
import com.belronor.android.framework.map.settings.MapSettings;
import com.belronor.android.framework.map.settings.device.DeviceInfo;
import com.belronor.android.framework.utils.DeviceIdProvider;
import com.belronor.android.framework.utils.StringUtils;

public class DeviceSettings extends BaseSettings implements DeviceInfo {

    private final String deviceIdKey;

    private String appVersion;

    DeviceSettings(Context context, MapSettings settings, SharedPreferences preferences) {
        super(context, settings, preferences);
        deviceIdKey = this.context.getString(R.string.device_id);
    }

    public String generateDeviceId() {
        DeviceIdProvider.init(context, true);
        final String deviceId = StringUtils.encode(DeviceIdProvider.getId());

        // apply() writes asynchronously, so the id is returned without waiting for the write to
        // finish.
        preferences.edit().putString(deviceIdKey, deviceId).apply();
        return deviceId;
    }

    @Override
    public ElementConfigurator getConfigurator() {
        // A null configurator makes SettingsXmlLoader.register skip this setting, so no XML
        // reaches it.
        return null;
    }

    @Override
    public String getDeviceId() {
        final String deviceId = preferences.getString(deviceIdKey, null);
        // A missing or empty stored id triggers generateDeviceId, which stores the new id for
        // later calls.
        return TextUtils.isEmpty(deviceId) ? generateDeviceId() : deviceId;
    }

    @Override
    public String getAppVersion() {
        if (TextUtils.isEmpty(appVersion)) {
            try {
                final String packageName = context.getPackageName();
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                appVersion = packageName + pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // On failure the error is logged and the cached value stays null, so the next call
                // tries the lookup again.
                DebugLog.error(tag, "getAppVersion :: cannot get the application version info", e);
            }
        }
        return appVersion;
    }
}
