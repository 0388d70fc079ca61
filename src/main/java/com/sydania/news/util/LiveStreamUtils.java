package com.sydania.news.util;

import android.util.Log;

import com.sydania.news.model.LiveStream;
import com.sydania.news.network.AffiliateHosts;
import com.sydania.news.network.clients.ServerClients;
import com.sydania.news.network.services.AffiliateService;

import g.s;

import java.io.IOException;

public final class LiveStreamUtils {
    /**
     * Returns null when the response or its body is missing, when the request throws IOException,
     * or when the stream is not live.
     */
    public static LiveStream fetchLiveStream(String liveStreamUrl) {
        AffiliateService service = ServerClients.getClient("dynamic").a(AffiliateService.class);
        g.c_2<LiveStream> call = service.fetchContent(AffiliateHosts.getAffiliateHost(), "application/json", liveStreamUrl);

        LiveStream liveStream;
        try {
            s<LiveStream> response = call.a();
            if (response == null) {
                return null;
            }

            liveStream = response.e();
            if (liveStream == null) {
                return null;
            }
        } catch (IOException e) {
            Log.e("LiveStreamUtils", "Error requesting live stream", e);
            return null;
        }

        // The stream counts only if its streamUri passes isLive; the returned Boolean is unboxed
        // here.
        boolean isLive = isLive(liveStream.streamUri);
        if (!isLive) {
            liveStream = null;
        }
        return liveStream;
    }

    /**
     * Any exception is logged and reported as not live.
     */
    public static Boolean isLive(String url) {
        try {
            g.c_2<?> call = ServerClients.getClient("dynamic").a(AffiliateService.class).fetchUrl(url);
            s<?> response = call.a();
            return response.d();
        } catch (Exception e) {
            Log.e("LiveStreamUtils", "Error requesting live stream", e);
            return false;
        }
    }
}
