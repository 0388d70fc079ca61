/*
 * Checks that a radar status manager, once started, fetches statuses from the StandInServer for
 * the attributes registered on it and announces the change through a local broadcast. The test
 * registers a receiver and starts polling. It drains the main looper until a broadcast arrives,
 * then stops the manager and checks both the broadcast text and the stored status.
 */
package com.belronor.android.framework.radar;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RadarStatusManagerTest {

    @Test
    public void pollFetchesTheRadarStatusAndBroadcastsIt() throws Exception {
        StandInServer.start(new File("stubs/server-data"));
        Application app = RuntimeEnvironment.getApplication();
        final List<String> received = new ArrayList<>();
        // The receiver records the radarStatus extra of each broadcast whose action is
        // radarStatus.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getStringExtra("radarStatus"));
            }
        }, new IntentFilter("radarStatus"));

        RadarStatusManager manager = new RadarStatusManager(app, "1", "1");
        // The attribute is registered under radarprecipitation, the key whose status the test
        // reads back afterwards.
        manager.getAttributes().put("radarprecipitation", new RadarAttribute());
        manager.start();
        for (int i = 0; i < 100 && received.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        manager.stop();

        // Exactly one broadcast is expected, so a second one arriving before stop would fail the
        // test.
        assertEquals(List.of("radarStatusChanged"), received);
        assertEquals("KILX", manager.getRadarStatuses().get("radarprecipitation").site);
    }
}
