/*
 * Common operations each push service implementation offers: device token, enable and alert
 * switches, badge count, registration state and tag editing. ProviderCallback.onReady tells the
 * caller that initialisation is done.
 */
package com.sydania.news.push;

import java.util.Set;

public interface PushProvider {
    String getDeviceToken();

    void setEnabled(boolean b);

    boolean isSoundEnabled();

    boolean isVibrationEnabled();

    boolean isChannelEnabled();

    void setAlertsEnabled(boolean b);

    int getBadgeCount();

    boolean isRegistered();

    void addTag(String tag);

    void setTags(Set<String> tags);

    void removeTag(String tag);

    Set<String> getTags();

    String getChannelId();

    interface ProviderCallback {
        void onReady();
    }
}
