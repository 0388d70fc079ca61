// Stand-in for the Urban Airship SDK's broadcast receiver: it turns the broadcasts that UAirship
// sends (channel updated, push received, notification opened) into the calls the app's subclass overrides,
// running an opened push's actions first.
package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.urbanairship.push.PushMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class AirshipReceiver extends BroadcastReceiver {
    static final String ACTION_CHANNEL_UPDATED = "com.urbanairship.push.CHANNEL_UPDATED";
    static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
    static final String EXTRA_CHANNEL_ID = "channel_id";
    static final String EXTRA_PUSH = "push";
    static final String EXTRA_POSTED = "posted";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_CHANNEL_UPDATED.equals(action)) {
            a(context, intent.getStringExtra(EXTRA_CHANNEL_ID));
        } else if (ACTION_PUSH_RECEIVED.equals(action)) {
            a(context, new PushMessage(intent.getBundleExtra(EXTRA_PUSH)), intent.getBooleanExtra(EXTRA_POSTED, false));
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            Bundle push = intent.getBundleExtra(EXTRA_PUSH);
            String actions = push.getString("com.urbanairship.actions");
            if (!TextUtils.isEmpty(actions)) {
                try {
                    UAirship.a().y().run(new JSONObject(actions), com.urbanairship.actions.b_2.SITUATION_PUSH_OPENED);
                } catch (JSONException e) {
                    Log.e("UAirship", "Bad actions in push", e);
                }
            }
            a(context, new b_2(new PushMessage(push)));
        }
    }

    /** Channel registration failed. */
    protected void a(Context context) {
    }

    /** The channel was created or updated. */
    protected void a(Context context, String channelId) {
    }

    /** A push was received. */
    protected void a(Context context, PushMessage message, boolean notificationPosted) {
    }

    /** A notification was opened; true when handled. */
    protected boolean a(Context context, b_2 info) {
        return false;
    }

    /** A notification was dismissed. */
    protected void b(Context context, b_2 info) {
    }

    /** The notification of a push. */
    public static class b_2 {
        private final PushMessage message;

        b_2(PushMessage message) {
            this.message = message;
        }

        /** The push message. */
        public PushMessage a() {
            return message;
        }
    }
}
