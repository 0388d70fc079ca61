/*
 * Checks under Robolectric, with a plain Application, that the IdentityClient singleton answers a
 * request that carries only an anonymous device id with a result whose id is not null.
 * StandInServer is started on the stubs/server-data folder first.
 */
package com.sydania.news.identity;

import static org.junit.Assert.assertNotNull;

import com.sydania.news.identity.model.IdentifyRequest;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IdentityClientTest {
    @Test
    public void identifyGivesAnId() throws Exception {
        StandInServer.start(new File("stubs/server-data"));
        IdentifyRequest.Network network = new IdentifyRequest.Network();
        network.setAnonymousDevice("device-1");
        IdentifyRequest request = new IdentifyRequest();
        request.setNetwork(network);

        assertNotNull(IdentityClient.getInstance().identify(request).getId());
    }
}
