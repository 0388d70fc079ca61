/*
 * Calls UrlFetcher.fetchText against StandInServer, started once for the class from
 * stubs/server-data. One test compares the fetched story text with the server's file, decoded as
 * UTF-8. The other test uses the overload that takes an AtomicInteger, which receives the HTTP
 * status when the fetch fails.
 */
package com.sydania.news.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

/** Fetches from the stand-in server over HTTPS, through the hosts file and truststore of surefire's argLine. */
public class UrlFetcherTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start(new File("stubs/server-data"));
    }

    @Test
    public void fetchesTheStoryFeed() throws Exception {
        // The query string is not part of the file path: the body matches the file named after the
        // path alone.
        String story = UrlFetcher.fetchText("https://developer.newsfeed.example/feed/stories/1001?apikey=k&alt=json");

        assertEquals(new String(Files.readAllBytes(new File("stubs/server-data/developer.newsfeed.example/feed/stories/1001").toPath()), "utf-8"), story);
    }

    @Test
    public void errorStatusGivesNullAndTheCode() throws Exception {
        AtomicInteger code = new AtomicInteger();

        // A 404 gives null text and writes 404 into code.
        assertNull(UrlFetcher.fetchText("http://developer.feeds.example/feed/stories/none", code));
        assertEquals(404, code.get());
    }
}
