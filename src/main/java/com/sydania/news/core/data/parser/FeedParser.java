package com.sydania.news.core.data.parser;

import android.text.TextUtils;
import android.util.Log;

import com.sydania.news.core.model.feed.FeedItem;
import com.sydania.news.core.net.UrlFetcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches a feed url and parses its content as RSS XML or as JSON.
 */
public final class FeedParser {

    private static final String TAG = "a";

    private String url;

    /**
     * @param url   the feed url fetched by parseFeed
     */
    public FeedParser(String url) {
        this.url = url;
    }

    /**
     * Retrieves the data of the url and parses it as XML or JSON depending on
     * its first non-whitespace character.
     * @return  list of feed items, or null when the content is empty, of unknown
     *          type or fails to parse.
     */
    public List<FeedItem> parseFeed() {
        // Every failure, whether a network error, a null body or a parse error, ends as a logged
        // null.
        try {

            String content = UrlFetcher.fetchText(url);
            if (TextUtils.isEmpty(content)) {
                return null;
            }

            // The first non-whitespace character picks the parser. A leading byte order mark is
            // not whitespace, so such content counts as unknown.
            int charType = firstNonWhitespace(content);
            if (charType == '<') {

                //if XML.. Use XmlParser
                List<com.sydania.news.core.model.rss.FeedItem> messages = XmlFeedParser.parseXml(content, Integer.MAX_VALUE, "");
                List<FeedItem> feedList = new ArrayList<>(messages.size());
                for (com.sydania.news.core.model.rss.FeedItem message : messages) {
                    FeedItem item = FeedItem.fromMessage(message);
                    feedList.add(item);
                }
                return feedList;

            } else if (charType == '[' || charType == '{') {

                //if JSON.. Use JsonParser
                return JsonFeedParser.parseJson(content);

            } else {
                // charType is logged as a number, e.g. 35 for '#', or -1 for whitespace-only
                // content.
                Log.e(TAG, "Unknown type of content : " + charType);
            }

        } catch (Exception e) {
            Log.e(TAG, "Error is parsing feed.", e);
        }

        return null;
    }

    // Return -1 if whitespace-only String
    private static int firstNonWhitespace(String s) {
        int len = s.length();
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            if (!Character.isWhitespace(c)) {
                return c;
            }
        }
        return -1;
    }
}
