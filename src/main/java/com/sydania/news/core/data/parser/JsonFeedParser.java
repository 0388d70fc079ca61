/*
 * Maps JSON feed content with Gson onto RssResponse and returns the items at the end of its rss,
 * channel and items chain. Any exception is logged together with the whole content and yields
 * null, including one thrown because a link in that chain is null.
 */
package com.sydania.news.core.data.parser;

import android.util.Log;

import com.google.gson.Gson;

import com.sydania.news.core.model.feed.FeedItem;
import com.sydania.news.core.model.rss.RssResponse;

import java.util.List;

class JsonFeedParser {

    private static final String TAG = "b";

    static List<FeedItem> parseJson(String content) {
        try {
            Gson gson = new Gson();
            RssResponse rssResponse = gson.fromJson(content, RssResponse.class);
            return rssResponse.getRss().getChannel().getItems();
        } catch (Exception e) {
            Log.e(TAG, "Error is parsing feed " + content, e);
        }
        return null;
    }
}
