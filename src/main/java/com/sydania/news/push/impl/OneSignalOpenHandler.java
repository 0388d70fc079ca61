/*
 * Handler that OneSignalPushProvider passes to the OneSignal builder twice, once for each
 * interface it implements. Its a(aa) reads a JSON object from result.a.d.f. When that object
 * exists, it opens LauncherActivity with the object's story URL and category. It records a
 * push-open event in every case, and its a(y) does nothing.
 */
package com.sydania.news.push.impl;

import android.content.Intent;

import com.sydania.news.App;
import com.sydania.news.activity.LauncherActivity;
import com.sydania.news.analytics.AnalyticsManager;
import com.sydania.news.util.DeviceUtils;
import com.onesignal.OneSignal;
import com.onesignal.aa;
import com.onesignal.y;

import org.json.JSONObject;

public class OneSignalOpenHandler implements OneSignal.j, OneSignal.k {

    @Override
    public void a(aa result) {
            JSONObject data = result.a.d.f;
            if (data != null) {
                // Missing keys fall back to the literal "unknown", so both extras are always
                // present whenever the JSON object exists.
                String storyUrl = data.optString("story_url", "unknown");
                String category = data.optString("category", "unknown");
                Intent intent = LauncherActivity.createLaunchIntentFull(App.getAppContext(), true, 3, "push_type_rich", null, null)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("story_url", storyUrl)
                        .putExtra("category", category);
                App.getAppContext().startActivity(intent);
            }
        // Runs even when the JSON object is null, so every call is tracked.
        AnalyticsManager.INSTANCE.trackPushOpened(DeviceUtils.getDeviceInfo());
    }

    @Override
    public void a(y error) {
    }
}
