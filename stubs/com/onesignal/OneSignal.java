// Stand-in for the OneSignal SDK (a push service, not rebuilt here). Init gives a user id and a registration
// id made here; the subscription and tags are kept in memory. Nothing reaches a network: a notification
// arrives only when a test or a try calls deliver().
package com.onesignal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public final class OneSignal {
    private static final Map<String, String> tags = new TreeMap<>();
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
        return new Builder();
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
     * would, for tests and tries: received, then opened when asked; nothing while unsubscribed.
     */
    public static void deliver(JSONObject additionalData, boolean opened) {
        if (!subscribed) {
            return;
        }
        y notification = new y(additionalData);
        if (receivedHandler != null) {
            receivedHandler.a(notification);
        }
        if (opened && openedHandler != null) {
            openedHandler.a(new aa(notification));
        }
    }

    public static class Builder {
        private k received;
        private j opened;
        private String id;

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
        }
    }
}
