// Stand-in for the OneSignal SDK (a push service, not rebuilt here). Init gives a user id and a registration
// id made here; the subscription and tags are kept in memory. Nothing reaches a network: a notification
// arrives only when a test or a try calls deliver(), and shows in the notification shade.
package com.onesignal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public final class OneSignal {
    private static final String ACTION_OPENED = "com.onesignal.OPENED";
    private static final String CHANNEL = "com.onesignal.default";
    private static final Map<String, String> tags = new TreeMap<>();
    /** The notifications shown, by id less one. */
    private static final List<y> shown = new ArrayList<>();
    private static Context context;
    private static String appId;
    private static String userId;
    private static String registrationId;
    private static boolean subscribed = true;
    private static k receivedHandler;
    private static j openedHandler;

    private OneSignal() { }

    public enum l {
        Notification
    }

    /** Opened notifications. */
    public interface j {
        void a(aa result);
    }

    /** Received notifications. */
    public interface k {
        void a(y notification);
    }

    /** The ids, once registered. */
    public interface h {
        void a(String userId, String registrationId);
    }

    /** Starts setting up. */
    public static Builder b(Context context) {
        return new Builder(context.getApplicationContext());
    }

    /** Gives the ids on the main looper once init has run. */
    public static void a(final h handler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (userId != null) {
                    handler.a(userId, registrationId);
                }
            }
        });
    }

    /** Sets the subscription. */
    public static void c(boolean subscription) {
        subscribed = subscription;
    }

    /** Sends a tag. */
    public static void a(String key, String value) {
        tags.put(key, value);
    }

    /** Deletes a tag. */
    public static void b(String key) {
        tags.remove(key);
    }

    /** Sends tags. */
    public static void a(JSONObject keyValues) {
        for (Iterator<String> keys = keyValues.keys(); keys.hasNext(); ) {
            String key = keys.next();
            tags.put(key, keyValues.optString(key));
        }
    }

    /** The tags sent so far, for tests and tries. */
    public static Map<String, String> getTags() {
        return new TreeMap<>(tags);
    }

    /**
     * Delivers a notification carrying this data to the handlers set at init, as the service
     * would, for tests and tries: received, its alert shown in the shade under the app's icon, then
     * opened when asked or when the shown one is tapped; nothing while unsubscribed.
     */
    public static void deliver(String alert, JSONObject additionalData, boolean opened) {
        if (!subscribed) {
            return;
        }
        y notification = new y(additionalData);
        if (receivedHandler != null) {
            receivedHandler.a(notification);
        }
        if (alert != null) {
            shown.add(notification);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= 26) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            }
            int icon = context.getApplicationInfo().icon;
            PendingIntent open = PendingIntent.getBroadcast(context, shown.size(), new Intent(ACTION_OPENED).setPackage(context.getPackageName())
                    .putExtra("id", shown.size() - 1), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            manager.notify(shown.size(), new NotificationCompat.Builder(context, CHANNEL)
                    .setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                    .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                    .setContentText(alert).setContentIntent(open).setAutoCancel(true).build());
        }
        if (opened) {
            open(notification);
        }
    }

    private static void open(y notification) {
        if (openedHandler != null) {
            openedHandler.a(new aa(notification));
        }
    }

    public static class Builder {
        private final Context appContext;
        private k received;
        private j opened;
        private String id;

        Builder(Context appContext) {
            this.appContext = appContext;
        }

        /** How notifications show while the app is in focus; all show here. */
        public Builder a(l displayOption) {
            return this;
        }

        /** A prompt setting without effect here. */
        public Builder a(boolean value) {
            return this;
        }

        /** A prompt setting without effect here. */
        public Builder b(boolean value) {
            return this;
        }

        public Builder a(k handler) {
            received = handler;
            return this;
        }

        public Builder a(j handler) {
            opened = handler;
            return this;
        }

        /** The GCM sender id; GCM is not here. */
        public Builder b(String gcmSender) {
            return this;
        }

        /** The app id. */
        public Builder a(String appId) {
            id = appId;
            return this;
        }

        /** Registers this device. */
        public void a() {
            appId = id;
            receivedHandler = received;
            openedHandler = opened;
            if (userId == null) {
                userId = UUID.randomUUID().toString();
                registrationId = UUID.randomUUID().toString();
            }
            if (context != appContext) { // a tap on a shown notification opens it
                context = appContext;
                context.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        open(shown.get(intent.getIntExtra("id", 0)));
                    }
                }, new IntentFilter(ACTION_OPENED), Context.RECEIVER_NOT_EXPORTED);
            }
        }
    }
}
