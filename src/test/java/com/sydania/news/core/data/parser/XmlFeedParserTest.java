/*
 * Runs XmlFeedParser.parseXml over RSS strings built in the test, passing a count limit and a
 * section name, and checks which items it keeps and how their fields are filled. Items come back
 * as the rss-package FeedItem. The feed-package FeedItem.fromMessage then turns them into Article
 * or VideoItem, so that second type is written out in full. The tests cover item filtering and
 * field choice, a fallback pass for items with no link, dates parsed on many threads at once, and
 * the count limit together with the Weather tag.
 */
package com.sydania.news.core.data.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sydania.news.core.model.feed.Article;
import com.sydania.news.core.model.feed.VideoItem;
import com.sydania.news.core.model.rss.FeedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XmlFeedParserTest {

    /**
     * Declares the media and wn namespace prefixes, so the prefixed tags in the item bodies
     * resolve.
     */
    private static String rss(String items) {
        return "<rss xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns:wn=\"http://api.worldnow.com/cms\"><channel>"
                + items + "</channel></rss>";
    }

    private static String item(String body) {
        return "<item>" + body + "</item>";
    }

    @Test
    public void keepsArticlesWithALinkAndVideosWithRenditions() throws Exception {
        // Builds three items: an article with a link, one with only a title, and a clip whose
        // media:content gives an mp4 at bitrate 300. Only the article and the clip are kept.
        List<FeedItem> items = XmlFeedParser.parseXml(rss(
                item("<title>Park</title><link>http://s.example/story/1</link><description></description>"
                        + "<media:description>From media</media:description><description>Late</description>"
                        + "<thumbnail>\n <url>http://s.example/a.png</url>\n</thumbnail>")
                + item("<title>No link</title>")
                + item("<title>Clip</title><media:content url=\"http://s.example/c.mp4\" type=\"video/mp4\" bitrate=\"300\"/>")),
                10, "");

        assertEquals(2, items.size());
        FeedItem article = items.get(0);
        // The empty description is passed over and media:description is used. The later plain
        // description does not replace it.
        assertEquals("From media", article.getDescription());
        // The thumbnail URL is read even with newlines and spaces around it.
        assertEquals("http://s.example/a.png", article.getMedia().get(0).getUrl().toString());
        FeedItem clip = items.get(1);
        assertTrue(clip.isVideo());
        // A clip's link is the URL of its media content.
        assertEquals("http://s.example/c.mp4", clip.getLink().toString());

        // fromMessage maps the parsed item into the feed model: the non-video item becomes an
        // Article, and its thumbnail becomes the primary thumbnail.
        com.sydania.news.core.model.feed.FeedItem story = com.sydania.news.core.model.feed.FeedItem.fromMessage(article);
        assertTrue(story instanceof Article);
        assertEquals("Park", story.getTitle());
        assertEquals("http://s.example/story/1", story.getLink());
        assertEquals("http://s.example/a.png", story.getPrimaryThumbnail().getUrl());
        assertTrue(com.sydania.news.core.model.feed.FeedItem.fromMessage(clip) instanceof VideoItem);
    }

    @Test
    public void fallbackPassKeepsItemsTheFirstPassSkips() throws Exception {
        // Neither item has a link, like the No link item the first pass skipped above. Even so,
        // the fallback pass keeps both, in document order.
        List<FeedItem> items = XmlFeedParser.parseXml(rss(item("<title>A</title>") + item("<title>B</title>")), 10, "");

        assertEquals(2, items.size());
        assertEquals("B", items.get(1).getTitle());
    }

    @Test
    public void feedsParsedAtOnceKeepTheirOwnDates() throws Exception {
        // Eight threads run 400 parses at once, each using day i % 28 + 1. Each result then shows
        // whether a parse got its own date while the other parses were running.
        java.util.concurrent.ExecutorService threads = java.util.concurrent.Executors.newFixedThreadPool(8);
        List<java.util.concurrent.Future<Boolean>> results = new java.util.ArrayList<>();
        for (int i = 0; i < 400; i++) {
            final int day = 1 + i % 28;
            results.add(threads.submit(() -> {
                String date = String.format("Mon, %02d Dec 2026 09:30:00 -0500", day);
                FeedItem item = XmlFeedParser.parseXml(rss(item("<title>A</title><pubDate>" + date + "</pubDate>")), 10, "").get(0);
                // 09:30 at -0500 is 14:30 UTC, so the parsed time must equal 14:30 UTC on the same
                // day.
                return item.getDate() != null && item.getDate().getTime() == java.time.ZonedDateTime.of(2026, 12, day, 14, 30, 0, 0, java.time.ZoneOffset.UTC).toInstant().toEpochMilli();
            }));
        }
        // get throws if a task threw, so that case fails the test too.
        for (java.util.concurrent.Future<Boolean> result : results) {
            assertTrue(result.get());
        }
        threads.shutdown();
    }

    @Test
    public void stopsAtMaxCountAndTagsWeatherItems() throws Exception {
        // Three items with a max count of 2: parsing stops after the second item. The Weather
        // section name marks the kept items as weather items.
        List<FeedItem> items = XmlFeedParser.parseXml(rss(item("<title>1</title>") + item("<title>2</title>")
                + item("<title>3</title>")), 2, "Weather");

        assertEquals(2, items.size());
        assertTrue(items.get(0).isWeather());
    }
}
