/*
 * Process-wide cache of feed lists keyed by section uuid, and of single items keyed by link or
 * section id. putList stores a list with its save time and indexes every item in it. getList
 * returns a stored list whatever its age, while getFreshList applies the refresh interval. getItem
 * checks the LRU first, then a weak set of items still referenced elsewhere. The list and item
 * methods are synchronized on the one instance.
 */
package com.sydania.news.util;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.core.model.feed.FeedItem;
import org.apache.commons.lang3.StringUtils;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class ItemCache {
    private static final String TAG = "j";
    private static final ItemCache INSTANCE = new ItemCache();

    /**
     * Read once at class load from the current app config. Ages are measured with uptimeMillis,
     * which does not count deep sleep.
     */
    private static final long maxAge = loadMaxAge();

    private static long loadMaxAge() {
        return AppConfigManager.getInstance().getCurrentConfig().getRefreshInterval();
    }

    private static long now() {
        return SystemClock.uptimeMillis();
    }

    public static ItemCache getInstance() {
        return INSTANCE;
    }

    /**
     * Weak keys: an item drops out once nothing else holds it, so this set backs up the LRU
     * without keeping items alive.
     */
    private final Set<FeedItem> itemSet = Collections.newSetFromMap(new WeakHashMap<FeedItem, Boolean>());
    /**
     * Each of these caches holds up to 150 entries and evicts the least recently used.
     */
    private final LruCache<String, FeedItem> itemCache = new LruCache<String, FeedItem>(150);
    public final LruCache<String, CacheEntry> listCache = new LruCache<>(150);

    private static class CacheEntry {
        public final long savedAt;
        public final List<FeedItem> items;

        private CacheEntry(long savedAt, List<FeedItem> items) {
            this.savedAt = savedAt;
            this.items = items;
        }
    }

    private ItemCache() {
    }

    public synchronized void putList(String uuid, List<FeedItem> items) {
        listCache.put(uuid, new CacheEntry(now(), items));
        Log.d(TAG, "Save cache - " + uuid);
        for (FeedItem i : items) {
            // A null section id means each item is indexed by its link only.
            putItem(null, i);
        }
    }

    public synchronized void putItem(String sectionId, FeedItem item) {
        itemSet.add(item);

        if (item.getLink() != null) {
            itemCache.put(item.getLink(), item);
        }

        // A section id equal to the link would only repeat the same entry, so that case is
        // skipped.
        if (sectionId != null && !sectionId.equals(item.getLink())) {
            itemCache.put(sectionId, item);
        }
    }

    public synchronized List<FeedItem> getList(String uuid) {
        CacheEntry entry = listCache.get(uuid);
        if (entry != null) {
            Log.d(TAG, "Hit cache - " + uuid);
            return entry.items;
        }

        return null;
    }

    /**
     * Null once the list is older than the refresh interval, so a feed load fetches it again.
     * getList still returns it, since screens built from the shown list read it from there.
     */
    public synchronized List<FeedItem> getFreshList(String uuid) {
        CacheEntry entry = listCache.get(uuid);
        return entry != null && now() - entry.savedAt <= maxAge ? entry.items : null;
    }

    public synchronized FeedItem getItem(String sectionId) {
        if (TextUtils.isEmpty(sectionId)) {
            return null;
        }

        FeedItem item = itemCache.get(sectionId);

        // This fallback matches by link only, so an item stored only under a different section id
        // is not found once it has been evicted.
        if (item == null) {
            // Evicted from the LRU cache: look through all items still alive
            for (FeedItem currentItem : itemSet) {
                if (StringUtils.equals(currentItem.getLink(), sectionId)) {
                    item = currentItem;
                    break;
                }
            }
        }

        return item;
    }
}
