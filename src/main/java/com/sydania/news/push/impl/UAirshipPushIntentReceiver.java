/*
 * Urban Airship broadcast receiver that forwards intents to AirshipReceiver only while PushManager
 * reports the "urbanAirship" token, and drops them otherwise. Its a(Context, b_2) handler looks up
 * the c_2 entry tied to the push and passes it back to the same manager. It then tracks the open
 * and, when the push has no actions extra, opens LauncherActivity with the push extras.
 */
package com.sydania.news.push.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sydania.news.App;
import com.sydania.news.activity.LauncherActivity;
import com.sydania.news.analytics.AnalyticsManager;
import com.sydania.news.push.PushManager;
import com.sydania.news.util.DeviceUtils;
import com.urbanairship.AirshipReceiver;
import com.urbanairship.UAirship;
import com.urbanairship.f.c_2;
import com.urbanairship.f.d_2;
import com.urbanairship.push.PushMessage;

import java.util.Collections;

public class UAirshipPushIntentReceiver  extends AirshipReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushManager pushManager = PushManager.getInstance(context);
        // Comparing from the constant side avoids a NullPointerException if getDeviceToken returns
        // null; any other value drops the intent entirely.
        if ("urbanAirship".equals(pushManager.getDeviceToken())) {
            super.onReceive(context, intent);
        }
    }

    @Override
    protected void a(Context context) {

    }

    @Override
    protected void a(Context context, String token) {

    }

    @Override
    protected void a(Context context, PushMessage pushMessage, boolean b) {
        super.a(context, pushMessage, b);
    }

    @Override
    protected boolean a(Context context, b_2 event) {
        PushMessage message = event.a();
        if (UAirship.j()) {

            // update the inbox message that came with this push
            c_2 inboxManager = UAirship.a().q();
            d_2 message1 = inboxManager.b(message.g());

            if (message1 != null) {
                inboxManager.a(Collections.singleton(message1.a()));
            }
            AnalyticsManager.INSTANCE.trackPushOpened(DeviceUtils.getDeviceInfo());
            // The launch intent is started only when the "com.urbanairship.actions" extra is null
            // or empty, so pushes carrying that extra open nothing here.
            if (TextUtils.isEmpty(message.k().getString("com.urbanairship.actions")))
            context.startActivity(LauncherActivity.createLaunchIntentFull(App.getAppContext(), true, 3, "push_type_rich", null, null)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtras(message.k()));
            // Both branches return true, whether or not UAirship.j() held.
            return true;
        }

        return true;
    }


    @Override
    protected void b(Context context, b_2 event) {
        super.b(context, event);
    }
}
