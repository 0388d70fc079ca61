/*
 * Process-wide holder of the active push provider, chosen from the app config. configure creates
 * and initialises the provider; when the provider reports ready, PushInitCallback applies the
 * saved notification preference, starts listening for changes to it and pushes the current tag
 * set. updateTags merges the config's segmentation tags with the user's saved choices, sends the
 * resulting tag set to the provider and stores the merged list in preferences, which PushTagHelper
 * also edits. Unread counts from the provider are rebroadcast locally.
 */
package com.sydania.news.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.sydania.news.R;
import com.sydania.news.App;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.model.config.PushBehavior;
import com.sydania.news.model.config.PushBehavior.PushSegmentationTag;
import com.sydania.news.push.impl.OneSignalPushProvider;
import com.sydania.news.push.impl.UrbanAirshipPushProvider;
import com.sydania.news.util.DeviceUtils;
import com.sydania.news.util.Prefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PushManager implements SharedPreferences.OnSharedPreferenceChangeListener, UnreadCountListener {
    /**
     * Resolved from resources when the class loads, so the App context must already exist at that
     * point.
     */
    public static final String enableNotificationKey = App.getAppContext().getString(R.string.setting_key_enable_notification);

    private static PushManager instance = null;
    private final Context context;
    private PushProvider provider;

    private PushManager(Context context) {
        this.context = context;
    }

    /**
     * Keeps only the application context, so passing an activity does not hold that activity for
     * the life of the singleton. Later calls ignore their argument.
     */
    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Names match ignoring case, e.g. UrbanAirship or ONESIGNAL. An unknown name throws
     * IllegalArgumentException, while an empty name or a missing provider config leaves provider
     * as it was. Only the Urban Airship provider gets this manager as an unread count listener.
     * The provider is enabled at once and set again from the preference in onReady.
     */
    public void configure(PushBehavior pushBehavior) {
        String providerName = pushBehavior.defaultProvider;
        PushBehavior.PushProvider providerConfig = pushBehavior.getDefaultProvider();
        if (!TextUtils.isEmpty(providerName) && providerConfig != null) {
            if (providerName.equalsIgnoreCase("urbanAirship")) {
                UrbanAirshipPushProvider pushProvider = new UrbanAirshipPushProvider();
                provider = pushProvider;
                pushProvider.init(context, providerConfig.toMap(), providerName, new PushInitCallback());
                pushProvider.addListener(this);
                provider.setEnabled(true);
            } else if (providerName.equalsIgnoreCase("oneSignal")) {
                OneSignalPushProvider pushProvider = new OneSignalPushProvider();
                provider = pushProvider;
                pushProvider.init(context, providerConfig.toMap(), providerName, new PushInitCallback());
                provider.setEnabled(true);
            } else {
                throw new IllegalArgumentException("Invalid default push service provider : " + providerName);
            }
        }
    }

    /**
     * This method and setEnabled call the provider directly, so configure must have set one first.
     */
    public String getDeviceToken() {
        return provider.getDeviceToken();
    }

    public void setEnabled(boolean b) {
        provider.setEnabled(b);
    }

    public PushProvider getProvider() {
        return provider;
    }

    public void setAlertsEnabled(boolean b) {
        if (provider != null) {
            provider.setAlertsEnabled(b);
        }
    }

    public boolean isSubscribed() {
        return provider != null && provider.isRegistered();
    }

    @Override
    public void onUnreadCountChanged(int unreadCount) {
        broadcastUnreadCount(unreadCount);
    }

    private void broadcastUnreadCount(int unreadCount) {

        LocalBroadcastManager
                .getInstance(context)
                .sendBroadcast(new Intent("push.UPDATE_UNREAD_COUNT").putExtra("unread_count", unreadCount));
    }

    /**
     * Zero when no provider is configured.
     */
    public int getUnreadCount() {
        int unreadCount = 0;
        if (provider != null) {
            unreadCount = provider.getBadgeCount();
        }
        return unreadCount;
    }

    private static boolean isValidUrl(String str) {
        try {
            new URL(str);
        } catch (MalformedURLException e) {
            return false;
        }
        return true;
    }

    /**
     * Always reads the URL through the Urban Airship helper, whatever provider is configured.
     * Returns null for anything java.net.URL rejects, such as text without a protocol.
     */
    public static String getUrlFromIntent(Intent intent) {
        String url = UrbanAirshipPushProvider.getRichPushUrlFromIntent(intent);
        return isValidUrl(url) ? url : null;
    }

    /**
     * Only the enable-notification key matters, and a missing value counts as enabled. Here the
     * value toggles alerts, while onReady uses the same value for setEnabled.
     */
    @Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (instance != null && key.equals(enableNotificationKey)) {
            boolean enabled = sharedPreferences.getBoolean(enableNotificationKey, true);
            setAlertsEnabled(enabled);
        }
    }

    private final class PushInitCallback implements PushProvider.ProviderCallback {

        @Override
        public void onReady() {

            // Reads provider through getProvider at call time, so it sees whichever provider
            // configure set last.
            PushProvider provider = getProvider();
            if (provider != null) {
                // Set Default Channel "Preference"
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean pref = preferences.getBoolean(enableNotificationKey, true);
                preferences.registerOnSharedPreferenceChangeListener(PushManager.this);
                provider.setEnabled(pref);

                // Add topics as per the segmentation tag list
                updateTags(provider);
            }
        }
    }

    /**
     * A config tag found among the saved ones, as PushSegmentationTag.equals decides, keeps the
     * saved copy and its status. A new tag starts with status equal to pinned. Saved tags no
     * longer in the config are dropped from both the tag set and the stored list. Example: config
     * A (pinned) and B (not pinned), with saved B at status true, makes both A and B active.
     */
    public void updateTags(PushProvider provider) {
        List<PushSegmentationTag> savedTagList;
        if (Prefs.hasKey("push_segmentation_tag_list")) {
            String json = Prefs.getString("push_segmentation_tag_list", "");
            Type listType = new TypeToken<List<PushSegmentationTag>>() {
            }.getType();
            savedTagList = new Gson().fromJson(json, listType);
        } else {
            savedTagList = new ArrayList<>(0);
        }

        // Change tag list as per the segmentation tags and saved preference
        List<PushSegmentationTag> addList = new ArrayList<>();

        // Configs tag list
        List<PushSegmentationTag> tagList = AppConfigManager.getInstance().getAllContentItems();
        for (PushSegmentationTag config : tagList) {
            boolean exist = false;
            for (PushSegmentationTag saved : savedTagList) {
                // Compare tags
                if (config.equals(saved)) {
                    exist = true;
                    addList.add(saved);
                    break;
                }
            }
            if (!exist) {
                config.status = config.pinned;
                addList.add(config);
            }
        }

        // tag to register
        final Set<String> addTags = new HashSet<>(addList.size() + 2);
        // These two base tags are always registered. The set ignores duplicates, so a closing or
        // segmentation tag with the same name is sent only once.
        addTags.add("frankly"); // frankly
        addTags.add("frankly-" + DeviceUtils.getFrameworkVersion() + "-android"); // frankly-{version}-android

        // Add Closing Organization Tags to add/remove
        if (Prefs.getBoolean("closing_push_notification_enabled", true)) {
            // Closing organizations are stored as one comma-separated string, e.g. a,b gives tags
            // a and b. They are included only while the closing setting is on, which it is by
            // default.
            String closingOrganizations = Prefs.getString("checked_organization", "");
            if (!TextUtils.isEmpty(closingOrganizations)) {
                Collections.addAll(addTags, closingOrganizations.split(","));
            }
        }

        // Only tags whose status is true are sent, so a tag switched off simply drops out of the
        // set given to setTags.
        for (PushSegmentationTag tag : addList) {
            if (tag.status) { // Tag to add
                String tagName = tag.tag;
                // Skip empty tag names
                if (!TextUtils.isEmpty(tagName)) {
                    addTags.add(tagName);
                }
            }
        }

        // The merged list is stored even without a provider, so the user's choices are kept until
        // one is ready.
        if (provider != null) {
            provider.setTags(addTags);
        }

        // Update pref
        Type listType = new TypeToken<List<PushSegmentationTag>>() {
        }.getType();
        Prefs.putString("push_segmentation_tag_list", new Gson().toJson(addList, listType));
    }
}
