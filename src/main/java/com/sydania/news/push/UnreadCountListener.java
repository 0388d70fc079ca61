/*
 * Receives a provider's new unread count; PushManager implements it to rebroadcast the count
 * locally.
 */
package com.sydania.news.push;

public interface UnreadCountListener {
    void onUnreadCountChanged(int unreadCount);
}
