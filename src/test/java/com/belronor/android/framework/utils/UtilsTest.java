/*
 * Exercises three utilities: the task runner's retry-then-fail path, the alpha curve's
 * percent-to-alpha conversion, and the network download. The download runs against an in-process
 * JDK HTTP server that answers one path and returns 404 for any other.
 */
package com.belronor.android.framework.utils;

import com.belronor.android.framework.exception.NetworkException;
import com.belronor.android.framework.map.settings.AlphaCurve;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class UtilsTest {

    @Test
    public void taskRunnerRetriesThenReportsTheLastFailure() throws Throwable {
        final List<String> calls = new ArrayList<>();
        // With 3 as the second argument the runner calls runInBackground three times, then
        // onTaskFailed once; the assertion shows all of this finishes before execute returns.
        TaskRunner.getInstance().execute(new TaskRunner.TaskCallback() {
            @Override
            public void runInBackground() {
                calls.add("run");
                // The message carries the call count at throw time, so the third attempt throws
                // "try 3", which is the reason onTaskFailed receives.
                throw new IllegalStateException("try " + calls.size());
            }

            @Override
            public void onTaskFailed(Throwable reason) {
                calls.add(reason.getMessage());
            }
        }, 3, 1);
        assertEquals(List.of("run", "run", "run", "try 3"), calls);
    }

    @Test
    public void percentTransparencyGivesDrawableAlpha() {
        assertEquals(255, AlphaCurve.PERCENT.toAlpha(0));
        // Twenty percent transparency leaves 80% opacity: 255 × 0.8 = 204.
        assertEquals(204, AlphaCurve.PERCENT.toAlpha(20));
        assertEquals(255, AlphaCurve.parse(null).toDrawableAlpha(20));
        assertEquals(0, AlphaCurve.PERCENT.convertFrom(7, AlphaCurve.UNDEFINED));
    }

    @Test
    public void downloadReturnsTheBodyAndFailsOnErrorAnswers() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok", exchange -> {
            byte[] body = "{\"features\":[]}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            assertEquals("{\"features\":[]}", NetworkUtils.download(base + "/ok", "UTF-8"));
            NetworkUtils.download(base + "/missing", "UTF-8");
            // Reached only if the 404 did not throw; the AssertionError from fail is not a
            // NetworkException, so it escapes the catch.
            fail("404 must throw");
        } catch (NetworkException expected) {
        } finally {
            server.stop(0);
        }
    }
}
