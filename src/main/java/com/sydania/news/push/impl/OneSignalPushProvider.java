/*
 * Adapts the OneSignal SDK to the app's PushProvider interface. init configures the SDK from a map
 * holding "gcmSender" and "appId", attaches OneSignalOpenHandler, and keeps the user and
 * registration ids through a listener; getChannelId later returns that user id. Tag changes are
 * sent to OneSignal and mirrored through PushTagHelper. getTags reads the segmentation list stored
 * in Prefs instead of asking the SDK.
 */
package com.sydania.news.push.impl;

import android.content.Context;

import com.sydania.news.model.config.PushBehavior;
import com.sydania.news.push.PushProvider;
import com.sydania.news.push.PushTagHelper;
import com.sydania.news.util.Prefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.onesignal.OneSignal;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class OneSignalPushProvider implements PushProvider {

    /**
     * Both ids stay null until the listener registered in init assigns them.
     */
    private String userId;
    private String registrationId;

    private boolean enabled;


    public void init(Context context, Map<String, String> oneSignalCfg, String providerName, ProviderCallback callback) {

        OneSignalOpenHandler openHandler = new OneSignalOpenHandler();

        // One handler instance is cast to each OneSignal interface it implements, so both
        // callbacks reach the same object; a key missing from the map passes null to the builder.
        OneSignal.b(context)
                .a(OneSignal.l.Notification)
                .a(true)
                .a((OneSignal.k) openHandler)
                .a((OneSignal.j) openHandler)
                .b(oneSignalCfg.get("gcmSender"))
                .a(oneSignalCfg.get("appId"))
                .b(false)
                .a();

        OneSignal.a(new OneSignal.h() {
            @Override
            public void a(String userId, String registrationId) {
                OneSignalPushProvider.this.userId = userId;
                OneSignalPushProvider.this.registrationId = registrationId;
            }
        });

        // onReady is called directly after the id listener is registered, not from inside it, so
        // callers cannot rely on getChannelId being set yet.
        if(callback!=null)
            callback.onReady();
    }

    /**
     * Turns the OneSignal subscription on or off.
     */
    @Override
    public void setEnabled(boolean enabled) {

        // The flag is cached because isChannelEnabled returns this value instead of querying
        // OneSignal; it starts false.
        this.enabled = enabled;
        OneSignal.c(enabled);
    }

    /**
     * true when notifications were last enabled through setEnabled
     */
    @Override
    public boolean isChannelEnabled() {
        return this.enabled;
    }

    /**
     * Same as setEnabled.
     */
    @Override
    public void setAlertsEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public int getBadgeCount() {
        return 0;
    }

    @Override
    public boolean isSoundEnabled() {
        return true;
    }

    @Override
    public boolean isVibrationEnabled() {
        return false;
    }

    @Override
    public Set<String> getTags() {

        Set<String> result = new HashSet<>();
        // An empty stored string makes Gson return null, and the null check below turns that into
        // an empty set.
        String tagsStr = Prefs.getString("push_segmentation_tag_list", "");

        Type listType = new TypeToken<List<PushBehavior.PushSegmentationTag>>() {
        }.getType();

        List<PushBehavior.PushSegmentationTag> allTags = new Gson().fromJson(tagsStr, listType);

        if (allTags != null) {
            // Only entries whose status is true are kept; for example, entries sports (true) and
            // local (false) give the set {sports}.
            for (PushBehavior.PushSegmentationTag tag : allTags) {
                if (tag.status)
                    result.add(tag.tag);
            }
        }

        return result;
    }

    @Override
    public void addTag(String tag) {
        // The tag value is sent as the string "true", and the local subscription flag is updated
        // after the SDK call.
        OneSignal.a(tag, String.valueOf(true));
        PushTagHelper.setTagSubscribed(tag, true);

    }

    @Override
    public void removeTag(String tag) {
        OneSignal.b(tag);
        PushTagHelper.setTagSubscribed(tag, false);
    }

    @Override
    public void setTags(Set<String> tagList) {
        JSONObject json = new JSONObject();

        // A tag that JSONObject rejects is logged and skipped, and the remaining tags are still
        // sent in one call; PushTagHelper is not touched here, unlike in addTag.
        for(String tag:tagList)
            try {
                json.put(tag, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        OneSignal.a(json);

    }

    @Override
    public String getChannelId() {
        return userId;
    }

    @Override
    public String getDeviceToken() {
        // Returns a fixed provider name, not a device token. UrbanAirshipPushProvider returns
        // "urbanAirship" from the same method, and UAirshipPushIntentReceiver compares
        // PushManager's value against that string.
        return "oneSignal";
    }

    @Override
    public boolean isRegistered() {
        return false;
    }
}
