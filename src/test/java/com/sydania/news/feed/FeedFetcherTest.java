/*
 * Checks FeedFetcher's story cache, which is kept per key, against StandInServer. loadStories
 * takes a cache key, a URL, a count and an offset. The first page fetches the URL, returns count
 * items and caches the whole list under the key. Later calls with that key are served from the
 * cache even when their URL has no file. Each test uses its own key, so cached lists from one test
 * do not reach another.
 */
package com.sydania.news.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sydania.news.core.model.feed.FeedItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FeedFetcherTest {

    private static final String MISSING = "http://developer.feeds.example/feed/categories/none";

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start(new File("stubs/server-data"));
    }

    @Test
    public void firstPageIsTrimmedToTheCountAndCachedWhole() {
        List<FeedItem> first = FeedFetcher.loadStories("feed-test", "http://developer.feeds.example/feed/categories/home", 2, 0);
        assertEquals(2, first.size());

        // A fetch of MISSING finds no file, so the third item can only come from the whole list
        // cached by the call above. That call returned just two items.
        List<FeedItem> cached = FeedFetcher.loadStories("feed-test", MISSING, 3, 0);
        assertEquals("Video: Holiday lights downtown", cached.get(2).getTitle());
        // loadStoriesLocked with true as its last argument gives null for the same key and URL,
        // unlike loadStories above.
        assertNull(FeedFetcher.loadStoriesLocked("feed-test", MISSING, 3, 0, true));
    }

    @Test
    public void aLaterPageComesFromTheCache() {
        FeedFetcher.loadStories("feed-page", "http://developer.feeds.example/feed/categories/home", 2, 0);

        // Offset 2 with count 1 returns the third cached item, although MISSING has no file.
        assertEquals(1, FeedFetcher.loadStories("feed-page", MISSING, 1, 2).size());
    }

    @Test
    public void listOlderThanTheRefreshIntervalIsFetchedAgain() {
        assertEquals(2, FeedFetcher.loadStories("expiry-test", "http://developer.feeds.example/feed/categories/home", 2, 0).size());
        // Eleven minutes is past the refresh interval, so the cached list is no longer used. The
        // fetch of MISSING then gives null.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
        assertNull(FeedFetcher.loadStories("expiry-test", MISSING, 2, 0));
    }
}
