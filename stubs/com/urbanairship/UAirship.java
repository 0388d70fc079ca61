// Stand-in for the Urban Airship SDK (a push service, not rebuilt here). Takeoff gives a channel id made
// here; the push settings, tags, inbox and actions are kept in memory. Nothing reaches a network: a push
// arrives only when a test or a try calls Push.deliver(), and shows in the notification shade.
package com.urbanairship;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.urbanairship.f.d_2;
import com.urbanairship.push.PushMessage;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class UAirship {
    private static UAirship shared;
    private static boolean flying;

    private final Application application;
    private final c_2 config;
    private final Push push = new Push();
    private final com.urbanairship.f.c_2 inbox = new com.urbanairship.f.c_2();
    private final Location location = new Location();
    private final com.urbanairship.actions.d_2 actionRegistry = new com.urbanairship.actions.d_2();

    private UAirship(Application application, c_2 config) {
        this.application = application;
        this.config = config;
    }

    public interface a_2 {
        /** Takeoff has finished. */
        void a(UAirship airship);
    }

    /** Called before takeoff; the stand-in has nothing to prepare. */
    public static void b() {
    }

    /** Takes off; the callback runs on the main looper. */
    public static void a(Application application, c_2 config, final a_2 callback) {
        final UAirship airship = new UAirship(application, config);
        shared = airship;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                flying = true;
                airship.broadcast(AirshipReceiver.ACTION_CHANNEL_UPDATED, new Intent()
                        .putExtra(AirshipReceiver.EXTRA_CHANNEL_ID, airship.push.channelId));
                if (callback != null) {
                    callback.a(airship);
                }
            }
        });
    }

    /** The instance that took off. */
    public static UAirship a() {
        if (shared == null) {
            throw new IllegalStateException("takeOff was not called");
        }
        return shared;
    }

    /** Whether takeoff has finished. */
    public static boolean j() {
        return flying;
    }

    /** The push settings. */
    public Push p() {
        return push;
    }

    /** The inbox. */
    public com.urbanairship.f.c_2 q() {
        return inbox;
    }

    /** The location settings. */
    public Location r() {
        return location;
    }

    /** The action registry. */
    public com.urbanairship.actions.d_2 y() {
        return actionRegistry;
    }

    private void broadcast(String action, Intent intent) {
        application.sendBroadcast(toReceiver(action, intent));
    }

    /** The intent for the app's receiver. */
    private Intent toReceiver(String action, Intent intent) {
        return intent.setAction(action).addCategory(application.getPackageName()).setPackage(application.getPackageName());
    }

    public class Push {
        private final String channelId = UUID.randomUUID().toString();
        private int notificationCount;
        private com.urbanairship.push.a.b_2 notificationFactory;
        private boolean userNotificationsEnabled;
        private Set<String> tags = new HashSet<>();
        private boolean quietTimeEnabled;
        private Date quietTimeStart;
        private Date quietTimeEnd;

        /** The notification factory. */
        public void a(com.urbanairship.push.a.b_2 factory) {
            notificationFactory = factory;
        }

        /** Turns user notifications on or off. */
        public void c(boolean enabled) {
            userNotificationsEnabled = enabled;
        }

        /** Whether user notifications are on. */
        public boolean f() {
            return userNotificationsEnabled;
        }

        /** A copy of the tags. */
        public Set<String> n() {
            return new HashSet<>(tags);
        }

        /** Replaces the tags. */
        public void a(Set<String> tags) {
            this.tags = new HashSet<>(tags);
        }

        /** The channel id. */
        public String y() {
            return channelId;
        }

        /** Turns quiet time on or off. */
        public void d(boolean enabled) {
            quietTimeEnabled = enabled;
        }

        /** The quiet time interval. */
        public void a(Date start, Date end) {
            quietTimeStart = start;
            quietTimeEnd = end;
        }

        /**
         * Delivers a push as the service would, for tests and tries: a push naming an inbox
         * message ({@link PushMessage#EXTRA_INBOX_MESSAGE_ID}) adds it to the inbox, titled with
         * its alert; while user notifications are on, its alert shows as a notification made by
         * the app's factory; the app's receiver gets the push; when opened (or when the
         * notification is tapped) the receiver gets the open, after the actions it names under
         * "com.urbanairship.actions" have run.
         */
        public void deliver(Bundle extras, boolean opened) {
            String messageId = extras.getString(PushMessage.EXTRA_INBOX_MESSAGE_ID);
            String alert = extras.getString(PushMessage.EXTRA_ALERT);
            if (messageId != null) {
                inbox.add(new d_2(messageId, alert, System.currentTimeMillis(), extras));
            }
            Intent open = toReceiver(AirshipReceiver.ACTION_NOTIFICATION_OPENED, new Intent().putExtra(AirshipReceiver.EXTRA_PUSH, extras));
            boolean posted = userNotificationsEnabled && alert != null;
            if (posted) {
                int id = ++notificationCount;
                ((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notificationFactory.create(alert,
                        PendingIntent.getBroadcast(application, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)));
            }
            broadcast(AirshipReceiver.ACTION_PUSH_RECEIVED, new Intent().putExtra(AirshipReceiver.EXTRA_PUSH, extras)
                    .putExtra(AirshipReceiver.EXTRA_POSTED, posted));
            if (opened) {
                application.sendBroadcast(open);
            }
        }
    }

    public static class Location {
        private boolean updatesEnabled;

        /** Turns location updates on or off. */
        public void c(boolean enabled) {
            updatesEnabled = enabled;
        }
    }
}
