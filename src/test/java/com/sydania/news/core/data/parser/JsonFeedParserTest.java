/*
 * Passes JSON strings built in the test straight to the static JsonFeedParser.parseJson, with no
 * server involved. The feed helper wraps an item value at rss.channel.item, and that value may be
 * an array or a single object. The tests show that the first item's type fixes the class used for
 * the whole list. They also show how a missing channel and a missing item key are told apart.
 */
package com.sydania.news.core.data.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sydania.news.core.model.feed.Article;
import com.sydania.news.core.model.feed.FeedItem;
import com.sydania.news.core.model.feed.VideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonFeedParserTest {

    /**
     * item is inserted as raw text, so it must already be valid JSON: either an array of objects
     * or one object.
     */
    private static String feed(String item) {
        return "{\"rss\":{\"channel\":{\"item\":" + item + "}}}";
    }

    @Test
    public void firstItemsFeatureTypeDecidesTheTypeOfTheList() {
        List<FeedItem> articles = JsonFeedParser.parseJson(feed("[{\"title\":\"A\"},{\"title\":\"B\",\"wn:featuretype\":\"clip\"}]"));
        assertEquals(2, articles.size());
        // The second item is marked clip but stays an Article, because the first item had no
        // feature type.
        assertTrue(articles.get(1) instanceof Article);
        assertEquals("B", articles.get(1).getTitle());

        // A single object, not an array, is still read as a one-item list. With clip as the first
        // feature type, that item becomes a VideoItem carrying wn:clipid 7.
        List<FeedItem> clips = JsonFeedParser.parseJson(feed("{\"title\":\"C\",\"wn:featuretype\":\"clip\",\"wn:clipid\":7}"));
        assertEquals(7, ((VideoItem) clips.get(0)).getClipId().intValue());
    }

    @Test
    public void missingChannelGivesNullAndMissingItemsAnEmptyList() {
        // A missing channel gives null, while a channel without item gives an empty list.
        assertNull(JsonFeedParser.parseJson("{\"rss\":{}}"));
        assertTrue(JsonFeedParser.parseJson("{\"rss\":{\"channel\":{}}}").isEmpty());
    }
}
