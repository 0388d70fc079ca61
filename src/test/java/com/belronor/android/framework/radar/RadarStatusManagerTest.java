package com.belronor.android.framework.radar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
// The JDK, not Conscrypt, speaks TLS to the stand-in server.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RadarStatusManagerTest {

    @Test
    public void thePollKeepsTheStatusOfTheRadarsWithAttributes() throws Exception {
        StandInServer.start(new File("stubs/server-data"));
        Context context = RuntimeEnvironment.getApplication();
        final List<String> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getStringExtra("radarStatus"));
            }
        }, new IntentFilter("radarStatus"));
        // The member and map ids of master_map_config.xml's Tessera element.
        RadarStatusManager manager = new RadarStatusManager(context, "1", "1");
        manager.getAttributes().put("radar", new RadarAttribute());

        manager.start();
        for (int i = 0; i < 100 && broadcasts.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        manager.stop();
        manager.getAttributes().clear();

        assertEquals("radarStatusChanged", broadcasts.get(0));
        assertEquals(1, manager.getRadarStatuses().size());
        RadarStatus status = manager.getRadarStatuses().get("radar");
        assertEquals("KILN", status.site);
        assertEquals("up", status.status);
        assertEquals(39.95, status.location.latitude, 1e-9);
        assertEquals(230, status.range);
    }
}
