package com.belronor.android.framework.utils;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * The id the map services know this device by.
 */
public class DeviceIdProvider {
    private static String id;

    /**
     * A new random id when generate is set or the device has no Android id, else the Android id.
     */
    public static void init(Context context, boolean generate) {
        String androidId = generate ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        id = androidId != null ? androidId : UUID.randomUUID().toString();
    }

    public static String getId() {
        return id;
    }
}
