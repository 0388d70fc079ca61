/*
 * Adapts the Urban Airship SDK to PushProvider. init builds the SDK config from the supplied map,
 * or from fixed literals when the map is null or the provider name is not "urbanAirship". When the
 * SDK's ready callback runs, it stores the UAirship instance, sets the notification icon and
 * color, reapplies the cached enabled flag, connects badge updates to the registered
 * UnreadCountListeners and registers DeepLinkAction. The tag, channel and URL methods act only
 * when UAirship.j() is true. Static helpers extract a story URL from a Rich Push message.
 */
package com.sydania.news.push.impl;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sydania.news.R;
import com.sydania.news.App;
import com.sydania.news.activity.LauncherActivity;
import com.sydania.news.push.PushProvider;
import com.sydania.news.push.PushTagHelper;
import com.sydania.news.push.UnreadCountListener;
import com.sydania.news.util.ColorUtils;
import com.sydania.news.util.DeviceUtils;
import com.urbanairship.UAirship;
import com.urbanairship.c_2;
import com.urbanairship.util.p;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class UrbanAirshipPushProvider implements PushProvider {

    /**
     * Null until the ready callback in init runs; setEnabled and isChannelEnabled check it before
     * use.
     */
    private UAirship airship;
    /**
     * Holds the last requested state, so a setEnabled call made before the SDK is ready is still
     * applied in the ready callback.
     */
    private boolean enabled;
    /**
     * Listeners are never removed, and a listener added twice is notified twice.
     */
    private List<UnreadCountListener> listeners = new ArrayList<>();

    public UrbanAirshipPushProvider(){
        airship = null;
        enabled = false;
    }

    public void init(Context context, Map<String, String> uaCfg, String providerName, ProviderCallback callback) {

        final Application application = (Application) context.getApplicationContext();

        c_2 airshipConfig;

        // The provider name is compared case-insensitively, so "UrbanAirship" also selects the
        // map-based config; the literal config leaves out the gcmSender entry.
        if(uaCfg !=null && StringUtils.equalsIgnoreCase(providerName, "urbanAirship")){
            airshipConfig = new c_2.a_2()
                    .b(uaCfg.get("appKey"))
                    .c(uaCfg.get("appSecret"))
                    .j(uaCfg.get("gcmSender"))
                    .a(true).a();
        }else
            airshipConfig = new c_2.a_2()
                    .b("1234")
                    .c("1234")
                    .a(true)
                    .a();

        UAirship.b();
        UAirship.a(application, airshipConfig, new UAirship.a_2() {
            @Override
            public void a(UAirship airship) {

                UrbanAirshipPushProvider.this.airship = airship;

                com.urbanairship.push.a.b_2 notConfig = new com.urbanairship.push.a.b_2(application);

                notConfig.a(getNotificationIcon());

                // the accent color is only set on Lollipop and later
                if (DeviceUtils.isLollipopOrLater()) {
                    notConfig.b(ColorUtils.getPrimaryColor());
                } else {
                    notConfig.b(Color.TRANSPARENT);
                }

                airship.p().a(notConfig);
                // Reapplies whatever setEnabled stored while airship was still null.
                airship.p().c(enabled);
                airship.q().a(new BadgeUpdateListener());

                // Runs after airship is assigned and before onReady, so actions are registered
                // before callers are told the provider is ready.
                registerActions();

                // onReady is called only from the ready callback, after all the setup above.
                if(callback!=null)
                    callback.onReady();
            }
        });
    }

    /**
     * Lollipop and later get the dedicated notification drawable; earlier versions use the
     * launcher icon.
     */
    private int getNotificationIcon() {

        int defaultIcon;
        if (DeviceUtils.isLollipopOrLater()) {
            defaultIcon = R.drawable.ic_notification;
        }else {
            defaultIcon = R.drawable.client_ic_launcher;
        }
        return defaultIcon;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Before the ready callback this only stores the flag, and init's callback then applies
        // it.
        this.enabled = enabled;
        if (airship != null) {
            airship.p().c(enabled);
        }
    }

    @Override
    public boolean isChannelEnabled() {
        // Reads the state back from the SDK, so it returns false until airship is set, whatever
        // setEnabled was given.
        return airship != null && airship.p().f();
    }

    @Override
    public void setAlertsEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public int getBadgeCount() {
            // BadgeUpdateListener calls this to get the count it sends to each listener.
            return UAirship.a().q().h();
    }

    public void addListener(UnreadCountListener listener){
        listeners.add(listener);
    }

    @Override
    public boolean isSoundEnabled() {
        return UAirship.j();
    }

    @Override
    public Set<String> getTags() {
        return UAirship.a().p().n();
    }
    @Override
    public void addTag(String tag) {
        if (UAirship.j()) {
            // The set from getTags is changed and then written back whole, so tags not touched
            // here are kept; when UAirship.j() is false nothing happens, including the
            // PushTagHelper update.
            Set<String> tags = getTags();
            tags.add(tag);
            UAirship.a().p().a(tags);
            PushTagHelper.setTagSubscribed(tag, true);
        }
    }
    @Override
    public void removeTag(String tag) {
        if (UAirship.j()) {
            Set<String> tags = getTags();
            tags.remove(tag);
            UAirship.a().p().a(tags);
            PushTagHelper.setTagSubscribed(tag, false);
        }
    }
    @Override
    public void setTags(Set<String> tags) {
        if (UAirship.j()) {
            UAirship.a().p().a(tags);
        }
    }
    @Override
    public String getChannelId() {
        if (UAirship.j()) {
            return UAirship.a().p().y();
        }
        // When UAirship.j() is false the result is an empty string, not null.
        return "";
    }

    /**
     * Helper method to get the Rich Push message URL from the intent
     * from a View Rich Push Message action.
     *
     * @param intent The intent.
     * @return The Rich Push message URL.
     */
    public static String getRichPushUrlFromIntent(Intent intent) {
        if (UAirship.j() && "com.urbanairship.VIEW_RICH_PUSH_MESSAGE".equals(intent.getAction())) {
            // Intents with this action must carry data; the message id is its scheme-specific
            // part, so data "message:abc" gives "abc".
            String messageId = intent.getData().getSchemeSpecificPart();

            return getRichPushMessageUrl(UAirship.a().q().b(messageId));
        }

        return null;
    }

    /**
     * Helper method to get the Rich Push message URL from a Rich Push Message.
     *
     * @param message The Rich Push message.
     * @return The Rich Push message URL.
     */
    public static String getRichPushMessageUrl(com.urbanairship.f.d_2 message) {
        if (message == null) {
            return null;
        }

        Bundle extras = message.h();
        String url = extras.getString("story_url");

        // The "story_url" extra takes priority; the listing field is used only when it is null or
        // empty.
        if (TextUtils.isEmpty(url)) {
            url = extras.getString("com.urbanairship.listing.field2");
        }

        try {
            // Building a URL only validates the string: one with an http or https scheme is
            // returned unchanged, while one with no scheme, such as "story/1", fails and yields
            // null.
            new URL(url);
            return url;
        } catch (MalformedURLException e) {
            return null;
        }
    }

    private class BadgeUpdateListener implements com.urbanairship.f.c_2.b_2 {
        @Override
        public void a() {

            // The count is read once, and the same value goes to every listener in the order they
            // were added.
            int badgeCount = getBadgeCount();
            for(UnreadCountListener listener:listeners){
                listener.onUnreadCountChanged(badgeCount);
            }
        }
    }

    private class DeepLinkAction extends com.urbanairship.actions.a_2 {

        @NonNull
        @Override
        public com.urbanairship.actions.e_2 a(com.urbanairship.actions.b_2 arguments) {
            Uri url = p.a(arguments.a().a());

            // When p.a returns null nothing is launched, but the same result is still returned.
            if (url != null) {
                String realUrl = url.toString();
                int start = realUrl.lastIndexOf("/");
                if (start >= 0) {
                    String host = Uri.parse(realUrl.substring(0, start)).getPath();

                    realUrl = (host != null ? host : "") + realUrl.substring(start);
                }

                Context context = App.getAppContext();
                // The launcher receives both the shortened path and the full Uri string, tagged
                // "push_type_regular".
                context.startActivity(LauncherActivity.createLaunchIntentFull(context, true, 3, "push_type_regular", realUrl, url.toString())
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }

            return com.urbanairship.actions.e_2.a();
        }

        @Override
        public boolean b(com.urbanairship.actions.b_2 arguments) {
            int situation = arguments.b();

            // Only situations 0, 2, 3, 4 and 6 are accepted, and only when the argument value
            // gives a non-null Uri; every other situation returns false.
            switch (situation) {
                case 0:
                case 6:
                case 2:
                case 3:
                case 4:
                    if (p.a(arguments.a().a()) != null) {
                        return true;
                    }
                    break;
            }
            return false;
        }
    }

    private void registerActions() {

        DeepLinkAction deepLinkAction = new DeepLinkAction();
        com.urbanairship.actions.d_2 actionRegistry = UAirship.a().y();
        // The same DeepLinkAction instance is registered under both "deep_link_action" and "^d",
        // so either name runs the same logic.
        actionRegistry.a("deep_link_action").a(deepLinkAction);
        actionRegistry.a("^d").a(deepLinkAction);
    }

    @Override
    public String getDeviceToken() {
        return "urbanAirship";
    }

    @Override
    public boolean isRegistered() {
        return true;
    }

    @Override
    public boolean isVibrationEnabled() {
        return true;
    }
}
