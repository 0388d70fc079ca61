/*
 * Offers a developer preference that, when tapped, lists a fixed set of named feed URLs in a
 * dialog and then fetches the chosen feed off the main thread, writing each parsed item to the
 * debug log. The static block builds the name-to-URL map and a matching array of names once. The
 * picker listener turns the tapped row index back into a name and URL through that array.
 * FeedParseTask then follows the AsyncTask order: onPreExecute shows a progress dialog,
 * doInBackground calls FeedFetcher.loadStories and logs common fields plus extra ones for Article
 * and VideoItem, and onPostExecute dismisses the dialog and shows a toast.
 */
package com.sydania.news.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.sydania.news.R;
import com.sydania.news.core.model.feed.Article;
import com.sydania.news.core.model.feed.FeedItem;
import com.sydania.news.core.model.feed.VideoItem;
import com.sydania.news.core.model.rss.MediaRendition;
import com.sydania.news.feed.FeedFetcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FeedTestUtils {

    /**
     * Display name to feed URL, in insertion order; read-only after class initialisation.
     */
    private static final Map<CharSequence, String> feeds;
    /**
     * Same keys as feeds, in the same order, so position i in the picker dialog is feedNames[i].
     */
    private static final CharSequence[] feedNames;

    static {
        // LinkedHashMap keeps put order, which becomes the order of rows in the picker; putting an
        // existing name again would replace its URL but keep its first position.
        Map<CharSequence, String> feedsMap = new LinkedHashMap<>();
        feedsMap.put("Widget example",
                "http://developer.feeds.example/feed/stories/29472057/widgets?apikey=YOUR_API_KEY_1&alt=json");

        feedsMap.put("Scribble",
                "http://api.media.example/Syndication/MediaRSSAcme?PartitionId=YOUR_PARTITION_ID&type=channel&channel-name=animals&mf=1");

        feedsMap.put("Demo Business (JSON)",
                "http://developer.feeds.example/feed/categories/13537/stories?apikey=YOUR_API_KEY_2&context-affiliate-id=750&alt=json");

        feedsMap.put("Demo Business (XML)",
                "http://developer.feeds.example/feed/categories/13537/stories?apikey=YOUR_API_KEY_2&context-affiliate-id=750");

        feedsMap.put("Demo Business (Legacy XML)",
                "http://www.station.example/category/13537/business?clienttype=rss");

        feedsMap.put("WBBB Video (JSON)",
                "http://developer.feeds.example/feed/categories/132414/clips?apikey=YOUR_API_KEY_2&alt=json");

        feedsMap.put("WBBB Video (XML)",
                "http://developer.feeds.example/feed/categories/132414/clips?apikey=YOUR_API_KEY_2");

        feedsMap.put("Test JSON",
                "http://developer.feeds.example/feed/categories/123971/stories?apikey=YOUR_API_KEY_3&context-affiliate-id=750&alt=json");

        feedsMap.put("Test XML",
                "http://developer.feeds.example/feed/categories/123971/stories?apikey=YOUR_API_KEY_3&context-affiliate-id=750&alt=xml");

        feedsMap.put("Acme WAAA - Breaking news",
                "http://developer.feeds.example/feed/categories/211558/stories?alt=xml&context-affiliate-id=92&apikey=YOUR_API_KEY_1");
        feedsMap.put("Acme WAAA - Top Stories",
                "http://developer.feeds.example/feed/categories/301367/stories?alt=xml&context-affiliate-id=92&apikey=YOUR_API_KEY_1");
        feedsMap.put("Acme WAAA - Trending stories",
                "http://developer.feeds.example/feed/categories/306255/stories?alt=xml&context-affiliate-id=92&apikey=YOUR_API_KEY_1");
        feedsMap.put("Acme WAAA - Global Terrorism",
                "http://developer.feeds.example/feed/categories/211780/stories?alt=xml&apikey=YOUR_API_KEY_1");
        feedsMap.put("Acme WAAA - Entertainment news",
                "http://developer.feeds.example/feed/categories/233416/stories?alt=xml&context-affiliate-id=92&apikey=YOUR_API_KEY_1");
        feedsMap.put("Acme WAAA - Mecklenburg county news",
                "http://developer.feeds.example/feed/categories/278493/stories?alt=xml&context-affiliate-id=92&apikey=YOUR_API_KEY_1");
        feedsMap.put("Acme WAAA - NC state news",
                "http://developer.feeds.example/feed/categories/241989/stories?alt=xml&context-affiliate-id=92&apikey=YOUR_API_KEY_1");
        feedsMap.put("Acme WAAA - Weather blog",
                "http://developer.feeds.example/feed/categories/296922/stories?alt=xml&context-affiliate-id=92&apikey=YOUR_API_KEY_1");
        feedsMap.put("Acme WAAA - Sports zone blog",
                "http://developer.feeds.example/feed/categories/298912/stories?alt=xml&context-affiliate-id=92&apikey=YOUR_API_KEY_1");
        feedsMap.put("Acme WAAA - Recipes",
                "http://developer.feeds.example/feed/categories/132462/stories?alt=xml&context-affiliate-id=92&apikey=YOUR_API_KEY_1");
        feedsMap.put("Acme WAAA - Fishing forecast video",
                "http://developer.feeds.example/feed/categories/136101/clips?alt=xml&apikey=YOUR_API_KEY_1");

        feedsMap.put("Acme WAAA - Top videos",
                "http://developer.feeds.example/feed/categories/128873/clips?alt=xml&context-affiliate-id=92&apikey=YOUR_API_KEY_1");
        feedsMap.put("Acme WAAA - Anchors",
                "http://developer.feeds.example/feed/categories/134743/stories?alt=xml&apikey=YOUR_API_KEY_1");
        feedsMap.put("Acme WAAA - Reporters",
                "http://developer.feeds.example/feed/categories/134919/stories?alt=xml&apikey=YOUR_API_KEY_1");

        // Wrapping makes later put calls throw, so the name array built next cannot drift out of
        // step with the map.
        feeds = Collections.unmodifiableMap(feedsMap);
        // Taken once from the key set, so it follows the LinkedHashMap order of the puts above.
        feedNames = feeds.keySet().toArray(new CharSequence[0]);
    }

    /**
     * The preference is not attached anywhere; the caller must add it to a preference screen for
     * it to be shown.
     */
    @SuppressWarnings("ResourceType")
    public static Preference createTestFeedPreference(final Context context) {
        Preference testFeedPref = new Preference(context);

        testFeedPref.setTitle(R.string.test_feed_parse);
        // The listener uses the context passed in here, not the preference's, to build the dialog;
        // returning true marks the click as handled.
        testFeedPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showFeedPicker(context);
                return true;
            }
        });

        return testFeedPref;
    }

    /**
     * setItems gives each row a click handler, and the dialog closes after a row is tapped; the
     * shown dialog is returned so callers can dismiss it.
     */
    public static Dialog showFeedPicker(Context context) {
        return new AlertDialog.Builder(context)
                .setItems(feedNames, new FeedPickerListener())
                .show();
    }

    private static final String LOG_TAG = "TestFeedParsing";

    /**
     * Stateless: everything it needs comes from the static feeds and feedNames.
     */
    private static class FeedPickerListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // DialogInterface exposes no context, so the cast to Dialog supplies one for the
            // progress dialog and toast in the task.
            Dialog d = (Dialog)dialog;
            Context context = d.getContext();
            // which is the tapped row; the dialog was built from this same array, so the index
            // always matches a key in feeds.
            CharSequence feedName = feedNames[which];
            String feedUrl = feeds.get(feedName);

            // Do this in a background thread
            new FeedParseTask(context, feedName, feedUrl).execute();
        }
    }

    /**
     * Takes no parameters and returns nothing; all results go to logcat, with the progress dialog
     * open while the worker thread runs.
     */
    private static class FeedParseTask extends AsyncTask<Void, Void, Void> {

        private final Context context;
        private final CharSequence feedName;
        private final String feedUrl;
        /**
         * Set in onPreExecute and dismissed in onPostExecute, so it depends on AsyncTask calling
         * those in that order on the UI thread.
         */
        private ProgressDialog progressDialog;

        public FeedParseTask(Context context, CharSequence feedName, String feedUrl) {
            this.context = context;
            this.feedName = feedName;
            this.feedUrl = feedUrl;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Show a progress dialog
            this.progressDialog = ProgressDialog.show(context, null, feedName);
        }

        /**
         * Runs on a worker thread and always returns null; any exception is caught below so
         * onPostExecute still runs.
         */
        @Override
        protected Void doInBackground(Void... useless) {
            Log.d(LOG_TAG, "Item: " + feedName);
            Log.d(LOG_TAG, "Feed URL: " + feedUrl);

            try {
                // The URL is the only caller-chosen argument; the other three are fixed for every
                // test feed.
                List<FeedItem> feedItems = FeedFetcher.loadStories("0", feedUrl, 20, 0);
                // Counts items as they are logged, giving the 1-based message label and the final
                // total.
                int storyNum = 0;
                Log.d(LOG_TAG, "--- START MESSAGE ---");
                for (FeedItem feedItem : feedItems) {
                    storyNum++;
                    FeedItem.Thumbnail primaryThumbnail = feedItem.getPrimaryThumbnail();
                    FeedItem.Features features = feedItem.getFeatures();

                    Log.d(LOG_TAG, "Message #" + storyNum);
                    Log.d(LOG_TAG, "- Type: " + feedItem.getItemType());
                    Log.d(LOG_TAG, "- Link: " + feedItem.getLink());
                    Log.d(LOG_TAG, "- StoryId: " + feedItem.getStoryId());
                    Log.d(LOG_TAG, "- Title: " + feedItem.getTitle());
                    Log.d(LOG_TAG, "- PubDate: " + feedItem.getPubDate());
                    Log.d(LOG_TAG, "- Updated: " + feedItem.getUpdated());
                    // A missing thumbnail prints as "null" instead of failing the whole item.
                    Log.d(LOG_TAG, "- Thumb: " + (primaryThumbnail != null ? primaryThumbnail.getUrl() : null));
                    Log.d(LOG_TAG, "- Surfaceable: " + formatMedia(context, features));

                    // Articles and videos get extra lines; any other FeedItem subtype logs only
                    // the common fields above.
                    if (feedItem instanceof Article) {
                        Article article = (Article)feedItem;
                        String content = article.getDescription();
                        Article.Enclosure enclosure = article.getEnclosure();

                        // Html.fromHtml drops markup before truncating; for example, 250
                        // characters of text become the first 97 plus "..." for 100 in total.
                        Log.d(LOG_TAG, "- (Article)Desc: " + (content != null ? truncate(Html.fromHtml(content), 100, "...") : null));
                        Log.d(LOG_TAG, "- (Article)Enclosure: " + (enclosure != null ? enclosure.getUrl() : null));

                        // Each optional part is logged only when present; a null list or group
                        // skips its line entirely.
                        FeedItem.MediaGroup mediaGroup = article.getMediaGroup();
                        if (mediaGroup != null) {
                            Log.d(LOG_TAG, "- (Article)MediaGroup: " + formatList(context, mediaGroup.getContents()));
                        }

                        List<Article.BodyImage> bodyImages = article.getBodyImages();
                        if (bodyImages != null) {
                            Log.d(LOG_TAG, "- (Article)BodyImage: " + formatList(context, bodyImages));
                        }

                        List<Article.Image> widgetImages = article.getImages();
                        if (widgetImages != null) {
                            Log.d(LOG_TAG, "- (Widget)Image: " + formatList(context, widgetImages));
                        }
                    } else if (feedItem instanceof VideoItem) {
                        // The logged URL is whatever getMediaUrl returns for the current
                        // isOnFastNetwork() value, so it can differ between runs on different
                        // networks.
                        Log.d(LOG_TAG, "- (Video)Media: " + ((VideoItem)feedItem).getMediaUrl(NetworkUtils.isOnFastNetwork()));
                    }
                }
                Log.d(LOG_TAG, "--- END MESSAGE ---");
                Log.d(LOG_TAG, storyNum + " message(s) were parsed.");
            } catch (Exception e) {
                // Items logged before the failure stay in the log, but the END marker and count
                // line are skipped.
                Log.e(LOG_TAG, "Error: " + e, e);
            }

            return null;
        }

        /**
         * Null gives null. Text longer than maxLength keeps maxLength minus the suffix length
         * characters, then the suffix, so the result is exactly maxLength long; shorter text is
         * returned unchanged and not converted to a String.
         */
        private static CharSequence truncate(CharSequence original, int maxLength,
                                             CharSequence suffix) {
            if (original == null) {
                return null;
            } else if (original.length() > maxLength) {
                return original.subSequence(0, maxLength - suffix.length()).toString() + suffix;
            } else {
                return original;
            }
        }

        /**
         * Maps each element to a URL or filename by its runtime type, taking the first branch that
         * matches. Unknown types are added as they are, so their toString is used. The result uses
         * List.toString, for example "[a, b]", and "[]" for an empty list.
         */
        private static String formatList(Context context, List<?> list) {
            List<Object> readable = new ArrayList<>(list.size());
            for (Object item : list) {
                if (item instanceof MediaRendition) {
                    readable.add(((MediaRendition)item).getUrl());
                } else if (item instanceof com.sydania.news.core.model.rss.FeedItem.Media) {
                    // Fully qualified because the imported FeedItem is a different class with the
                    // same simple name.
                    readable.add(((com.sydania.news.core.model.rss.FeedItem.Media)item).getUrl());
                } else if (item instanceof FeedItem.MediaGroup.MediaContent) {
                    readable.add(((FeedItem.MediaGroup.MediaContent)item).getUrl());
                } else if (item instanceof Article.BodyImage) {
                    readable.add(((Article.BodyImage)item).getFilename());
                } else if (item instanceof Article.Image) {
                    readable.add(((Article.Image)item).getUrl());
                } else {
                    readable.add(item);
                }
            }

            return readable.toString();
        }

        /**
         * Null features give null, which logs as "null". Otherwise the clip URL of each feature
         * that has a clip is collected, features without a clip are skipped, and "[]" means none
         * had one.
         */
        private static String formatMedia(Context context, FeedItem.Features features) {
            if (features == null)
                return null;

            List<String> surfaceable = new ArrayList<>();
            for (FeedItem.Features.Feature feature : features.getFeatureList()) {
                VideoItem clip = feature.getClip();
                if (clip != null) {
                    surfaceable.add(clip.getMediaUrl(NetworkUtils.isOnFastNetwork()));
                }
            }

            return surfaceable.toString();
        }

        /**
         * Runs on the UI thread after doInBackground, including when it caught an exception.
         */
        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            // Not null here, because onPreExecute always runs before this callback.
            this.progressDialog.dismiss();
            // The message is the resource string with a literal appended after it.
            Toast t = Toast.makeText(context,
                    context.getString(R.string.frn_message_feed_parsing_test) + "TestFeedParsing'",
                    Toast.LENGTH_SHORT);
            t.show();
        }
    }

}
