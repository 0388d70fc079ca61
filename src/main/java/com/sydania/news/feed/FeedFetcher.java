/*
 * Loads news story lists, single stories, live-stream data, school and business closings, and
 * weather data on a shared pool of background threads, and hands each result back as a Future.
 * Story loads take a per-key lock and check ItemCache first. On a cache miss they parse the feed
 * with FeedParser and store the result back in the cache. A single story is first looked up
 * through the story-id feed API and otherwise fetched from its own URL. Closings and weather-alert
 * loads check user preferences before fetching and record an update timestamp in Prefs when data
 * arrives.
 */
package com.sydania.news.feed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.sydania.news.App;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.core.data.parser.FeedParser;
import com.sydania.news.core.weather.WdtWeatherLoader;
import com.sydania.news.core.weather.WsiWeatherProvider;
import com.sydania.news.core.model.feed.Article;
import com.sydania.news.core.model.feed.FeedItem;
import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.core.model.weather.WeatherAlert;
import com.sydania.news.core.model.weather.WeatherResponse;
import com.sydania.news.model.LiveStream;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.network.AffiliateHosts;
import com.sydania.news.network.clients.ServerClients;
import com.sydania.news.network.responses.ClosingsResponse;
import com.sydania.news.network.responses.ClosingsResponse.Closing;
import com.sydania.news.network.services.AffiliateService;
import com.sydania.news.util.ItemCache;
import com.sydania.news.util.LiveStreamUtils;
import com.sydania.news.util.Prefs;

import retrofit.Response;

import org.apache.commons.collections4.map.AbstractReferenceMap;
import org.apache.commons.collections4.map.ReferenceMap;
import org.apache.commons.lang3.StringUtils;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FeedFetcher {
    private static final String CLIENT_TYPE_MEDIA = "rssstory";
    private static final String CONFIG_MEDIA = "media";
    private static final String EXTRA_PREFIX_STORY = "story";
    private static final String PREFIX_STORIES = "stories";
    private static final String TAG = "FeedFetcher";
    /**
     * Five worker threads serve every async method in the class, so a sixth concurrent task waits
     * in the pool's queue until a thread frees up.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(5);
    // Strong keys, weakly held locks: a lock disappears once no thread holds a reference to it
    private static Map<String, Lock> locks = new ReferenceMap<>(AbstractReferenceMap.ReferenceStrength.HARD, AbstractReferenceMap.ReferenceStrength.WEAK);

    /**
     * Synchronized so the get-then-put is atomic: two threads asking for the same key at the same
     * moment receive the same lock object. Callers keep the returned lock in a local variable
     * until unlock, which keeps it in the map for as long as anyone can be blocked on it.
     * Story-list cache keys and story URLs share this one map, so equal strings share one lock.
     */
    private static synchronized Lock lockFor(String key) {
        Lock lock = locks.get(key);
        if (lock == null) {
            lock = new ReentrantLock();
            locks.put(key, lock);
        }
        return lock;
    }

    /**
     * Runs loadStoriesLocked on the pool. The Future yields the List<FeedItem> typed as Object, or
     * fails with whatever that call throws.
     */
    public static Future<Object> loadStoriesAsync(final String cacheKey, final String source, final int numResults, final int offset, final boolean bypassCache) {
        return executor.submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return load();
            }

            public List<FeedItem> load() throws Exception {
                return FeedFetcher.loadStoriesLocked(cacheKey, source, numResults, offset, bypassCache);
            }
        });
    }

    /**
     * Runs loadStoryWithLock on the pool, so a cached story is returned without network work.
     */
    public static Future<FeedItem> loadStoryAsync(final Context context, final String url) {
        return executor.submit(new Callable<FeedItem>() {
            @Override
            public FeedItem call() throws Exception {
                return load();
            }

            public FeedItem load() throws Exception {
                return FeedFetcher.loadStoryWithLock(context, url);
            }
        });
    }

    /**
     * Fetches live-stream details for the URL through LiveStreamUtils on a pool thread.
     */
    public static Future<Object> loadModelAsync(final String url) {
        return executor.submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return load();
            }

            public LiveStream load() throws Exception {
                return LiveStreamUtils.fetchLiveStream(url);
            }
        });
    }

    /**
     * The Future yields the Boolean from LiveStreamUtils.isLive for the URL.
     */
    public static Future<Object> isEnabledAsync(final String url) {
        return executor.submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return load();
            }

            public Boolean load() throws Exception {
                return LiveStreamUtils.isLive(url);
            }
        });
    }

    public static Future<Object> loadClosingsAsync() {
        return executor.submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return load();
            }

            // Returns null when homepage closing alerts are turned off or no organization ids are
            // saved. Otherwise it returns a list, which is empty if the server response had no
            // body.
            public ArrayList<Closing> load() throws Exception {
                boolean settingsEnabled = Prefs.getBoolean("closings_homepage_alerts", true);
                String orgIds = Prefs.getString("checked_organization", null);
                if (!TextUtils.isEmpty(orgIds) && settingsEnabled) {
                    ArrayList<Closing> alerts = new ArrayList();
                    List<String> ids = new ArrayList(Arrays.asList(orgIds.split(",")));
                    if (ids.size() > 0) {
                        // execute() is a blocking network call, which is acceptable here because
                        // it runs on a pool thread rather than the caller's thread.
                        Response response = ServerClients.getClient("frankly_platform").create(AffiliateService.class).getClosingStatus(AffiliateHosts.getAffiliateHost()).execute();
                        if (response.body() != null) {
                            ArrayList<Closing> closings = (ArrayList) ((ClosingsResponse) response.body()).closings;
                            Prefs.putLong("timestamp_closings_updated", System.currentTimeMillis());
                            // Keep only the closings of the organizations the user checked, in the checked order
                            for (String orgId : ids) {
                                // Only the first closing matching each id is kept. For example,
                                // checked ids "12,7" give the closing for 12 followed by the
                                // closing for 7. An id with no closing adds nothing.
                                for (Closing closing : closings) {
                                    if (orgId.equals(closing.organization.organizationId)) {
                                        alerts.add(closing);
                                        break;
                                    }
                                }
                            }
                        }
                        return alerts;
                    }
                }
                return null;
            }
        });
    }

    public static Future<Object> loadWeatherAsync(final LatLng latLng, final String provider, final Context context) {
        return executor.submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return load();
            }

            // Returns null without any network call when the severe-weather homepage alert
            // preference is off.
            public List<WeatherAlert>  load() throws Exception {
                List<WeatherAlert> alerts = null;
                if (Prefs.getBoolean("severe_weather_homepage_alerts", true)) {
                    try {
                        // The provider name is matched case-insensitively. Any value other than
                        // "wsi" selects the WDT loader, with labels taken from the current config.
                        if (provider.equalsIgnoreCase("wsi")) {
                            WsiWeatherProvider p = new WsiWeatherProvider(latLng, false, AppConfigManager.getInstance().getCurrentConfig().getWsiId());
                            WeatherResponse wResponse = p.loadReport(context, AppConfigManager.getInstance().getCurrentConfig().customer.language);
                            if (wResponse != null) {
                                alerts = wResponse.getAlerts();
                            }
                        } else {
                            Pair<String, String> wdtLabels = AppConfigManager.getInstance().getCurrentConfig().getWdtLabels();
                            alerts = new WdtWeatherLoader(App.getAppContext(), latLng, wdtLabels.first, wdtLabels.second).loadAlertsSync();
                        }
                        if (alerts != null) {
                            Prefs.putLong("timestamp_weather_alerts_updated", System.currentTimeMillis());
                        }
                    } catch (IOException | XmlPullParserException | ParseException e) {
                        Log.e(FeedFetcher.TAG, "Load Wsi weather forecast failed ", e);
                    }
                }
                return alerts;
            }
        });
    }

    public static Future<Object> loadWeatherForecastAsync() {
        return executor.submit(() -> FeedFetcher.fetchWeatherForecast());
    }

    /**
     * Returns null when no location is selected or when anything throws. Every exception is caught
     * and logged, so the Future never fails from this method.
     */
    private static Object fetchWeatherForecast() throws Exception {
        try {
            AppConfig appConfig = AppConfigManager.getInstance().getCurrentConfig();
            LatLng latLng = appConfig.getSelectedLatLng();
            if (latLng != null) {
                if ((appConfig.weather.getWeatherProvider().equalsIgnoreCase("wsi"))) {
                    WsiWeatherProvider locationProvider = new WsiWeatherProvider(latLng, false, AppConfigManager.getInstance().getCurrentConfig().getWsiId());
                    return locationProvider.loadReport(App.getAppContext(), AppConfigManager.getInstance().getCurrentConfig().customer.language);
                } else {
                    Pair<String, String> wdtLabels = AppConfigManager.getInstance().getCurrentConfig().getWdtLabels();
                    WdtWeatherLoader provider = new WdtWeatherLoader(App.getAppContext(), latLng, wdtLabels.first, wdtLabels.second);
                    return (WeatherResponse) provider.loadWeatherSync();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Load weather forecast failed", e);
        }
        return null;
    }

    public static List<FeedItem> loadStories(String cacheKey, String source, int count, int offset) {
        return loadStoriesLocked(cacheKey, source, count, offset, false);
    }

    public static List<FeedItem> loadStoriesLocked(String cacheKey, String source, int count, int offset, boolean bypassCache) {
        // With bypassCache no lock is taken, so a forced refresh can run alongside a locked load
        // of the same key. Without bypassCache, a second caller for the same key waits here and
        // then usually finds the list the first caller just cached.
        Lock lock = bypassCache ? null : lockFor(cacheKey);
        if (lock != null) {
            lock.lock();
        }
        try {
            return fetchStories(cacheKey, source, count, offset, bypassCache);
        } finally {
            if (lock != null) {
                lock.unlock();
            }
        }
    }

    /**
     * Serialises loads of the same URL, so concurrent callers after the first one get the cached
     * item instead of fetching again.
     */
    public static FeedItem loadStoryLocked(String source) {
        Lock lock = lockFor(source);
        lock.lock();
        try {
            return loadStory(source);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Same locking as loadStoryLocked, but the work inside the lock tries the story-id lookup
     * before the plain URL fetch.
     */
    public static FeedItem loadStoryWithLock(Context context, String source) {
        Lock lock = lockFor(source);
        lock.lock();
        try {
            return loadStoryWithFallback(context, source);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Uses the premium feed API key from the current app config. The context argument plays no
     * part in the result.
     */
    public static Article fetchWidgetFeed(Context context, String storyId) {
        return loadWidgetFeed(getApiKey(), storyId);
    }

    /**
     * Returns null when either argument is empty. Otherwise it requests
     * .../feed/stories/<storyId>/widgets with apiKey and alt=json query parameters. The cast
     * throws ClassCastException if the parsed item is not an Article.
     */
    public static Article loadWidgetFeed(String apiKey, String storyId) {
        if (TextUtils.isEmpty(storyId) || TextUtils.isEmpty(apiKey)) {
            return null;
        }
        String source = Uri.parse("https://developer.newsfeed.example/feed/stories/").buildUpon().appendPath(storyId).appendPath("widgets").appendQueryParameter("apiKey", apiKey).appendQueryParameter("alt", "json").toString();
        return (Article) loadStoryLocked(source);
    }

    private static List<FeedItem> fetchStories(String cacheKey, String source, int count, int offset, boolean bypassCache) {
        ItemCache cache = ItemCache.getInstance();
        List<FeedItem> cached = cache.getFreshList(cacheKey);
        // A fresh cached list answers the request only if it already covers the requested window.
        // For example, with 30 cached items, offset 10 and count 10, the check 30 >= 20 passes and
        // a copy of items 10 to 19 is returned. Testing count == Integer.MAX_VALUE separately also
        // avoids relying on offset + count, which would overflow for that count.
        if (!bypassCache && cached != null) {
            int cachedSize = cached.size();
            // Integer.MAX_VALUE asks for everything that is cached
            if (cachedSize >= offset + count || count == Integer.MAX_VALUE) {
                int n;
                if (count == Integer.MAX_VALUE) {
                    n = cachedSize;
                } else {
                    n = offset + count;
                }
                return new ArrayList(cached.subList(offset, n));
            }
        }
        String countStr = Integer.toString(count);
        Uri.Builder uri = Uri.parse(source).buildUpon().appendQueryParameter("num-results", countStr);
        // start-index is sent only for offsets above zero, so the first page carries num-results
        // alone.
        if (offset > 0) {
            uri.appendQueryParameter("start-index", Integer.toString(offset));
        }
        List<FeedItem> items = new FeedParser(uri.toString()).parseFeed();
        if (items != null) {
            // A first page replaces the cached list outright. A later page is merged only when a
            // cached list exists and reaches close enough to the offset. Otherwise the fetched
            // items are returned without touching the cache.
            if (offset == 0) {
                cache.putList(cacheKey, items);
            } else if (cached != null && cached.size() + 1 >= offset) {
                // Append the fetched page to the cached items in front of it
                List<FeedItem> newCache = new ArrayList(cached.subList(0, offset - 1));
                newCache.addAll(items);
                cache.putList(cacheKey, newCache);
                return items;
            }
            // The parser may return more items than requested, so the result is cut to count. For
            // example, 25 parsed items with count 20 return the first 20.
            if (items.size() > count) {
                return new ArrayList(items.subList(0, count));
            }
        }
        return items;
    }

    /**
     * The cache is keyed by the plain URL, while the request adds the clienttype and config media
     * parameters. Only the first parsed item is kept and cached, and null is returned when nothing
     * parses.
     */
    public static FeedItem loadStory(String url) {
        ItemCache cache = ItemCache.getInstance();
        FeedItem item = cache.getItem(url);
        if (item != null) {
            return item;
        }
        String mediaUrl = Uri.parse(url).buildUpon().appendQueryParameter("clienttype", CLIENT_TYPE_MEDIA).appendQueryParameter("config", CONFIG_MEDIA).toString();
        List<FeedItem> story = new FeedParser(mediaUrl).parseFeed();
        if (story == null || story.isEmpty()) {
            return null;
        }
        item = story.get(0);
        cache.putItem(url, item);
        return item;
    }

    /**
     * Checks the cache, then tries the story-id API when the URL contains an id. A successful
     * lookup is cached under the original source URL. Otherwise it falls through to loadStory,
     * which checks the cache again before fetching the URL itself.
     */
    public static FeedItem loadStoryWithFallback(Context context, String source) {
        ItemCache cache = ItemCache.getInstance();
        FeedItem item = cache.getItem(source);
        if (item != null) {
            return item;
        }
        String storyId = extractStoryId(source);
        if (StringUtils.isNotBlank(storyId)) {
            item = loadStoryById(getApiKey(), storyId);
            if (item != null) {
                cache.putItem(source, item);
                return item;
            }
        }
        return loadStory(source);
    }

    /**
     * Requests .../feed/stories/<storyId> with the given API key and alt=json. It returns the
     * first parsed item, or null when the parse yields nothing.
     */
    public static FeedItem loadStoryById(String apiKey, String storyId) {
        String storyFeedUrl = Uri.parse("https://developer.newsfeed.example/feed/stories").buildUpon().appendPath(storyId).appendQueryParameter("apikey", apiKey).appendQueryParameter("alt", "json").toString();
        List<FeedItem> item = new FeedParser(storyFeedUrl).parseFeed();
        if (item == null || item.isEmpty()) {
            return null;
        }
        return item.get(0);
    }

    // The story id is the path segment following "stories" on the feed host, "story" elsewhere
    private static String extractStoryId(String url) {
        Uri parsed = Uri.parse(url);
        String host = parsed.getHost();
        String prefix = EXTRA_PREFIX_STORY;
        if (host.equals("developer.newsfeed.example")) {
            prefix = PREFIX_STORIES;
        }
        // For a path /news/story/abc the segments are [news, story, abc], so the marker is at
        // position 1 and "abc" is returned. A marker that is missing or is the last segment yields
        // null.
        List<String> parts = parsed.getPathSegments();
        int pos = parts.indexOf(prefix);
        if (pos < 0 || pos >= parts.size() - 1) {
            return null;
        }
        return parts.get(pos + 1);
    }

    /**
     * Read from the current config on every call, so a config change takes effect on the next
     * load.
     */
    private static String getApiKey() {
        return AppConfigManager.getInstance().getCurrentConfig().customer.premiumFeedApiKey;
    }
}
