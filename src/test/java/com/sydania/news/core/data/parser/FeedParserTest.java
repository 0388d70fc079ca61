/*
 * Checks that FeedParser fetches a URL from StandInServer, started once for the class, and picks a
 * parser by the first character of the body. The category feed asked for as XML comes back as
 * Article items, and the story feed asked for as JSON comes back with its titles. parseFeed
 * returns null for a playlist URL and for a feed the server has no file for.
 */
package com.sydania.news.core.data.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sydania.news.core.model.feed.Article;
import com.sydania.news.core.model.feed.FeedItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedParserTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start(new File("stubs/server-data"));
    }

    @Test
    public void fetchedFeedIsParsedAsXmlOrJsonByItsFirstCharacter() {
        List<FeedItem> rss = new FeedParser("http://developer.feeds.example/feed/categories/news?alt=xml").parseFeed();
        // The XML path turns the first item into an Article.
        assertTrue(rss.get(0) instanceof Article);
        assertEquals("School board picks new superintendent", rss.get(0).getTitle());

        List<FeedItem> json = new FeedParser("http://developer.newsfeed.example/feed/stories/1001?alt=json").parseFeed();
        assertEquals("City council approves riverside park", json.get(0).getTitle());
    }

    @Test
    public void otherContentAndMissingFeedsGiveNull() {
        // A playlist body is neither XML nor JSON, so parseFeed gives null instead of a list.
        assertNull(new FeedParser("http://platform.news.example/live/main.m3u8").parseFeed());
        // A path with no file under stubs/server-data also gives null, not an empty list.
        assertNull(new FeedParser("http://developer.feeds.example/feed/categories/none").parseFeed());
    }
}
