/*
 * Fetches a live stream description through the affiliate service and keeps it only if its stream
 * URI answers successfully. Both methods execute Retrofit calls synchronously on the calling
 * thread and turn network errors into a null or false result.
 */
package com.sydania.news.util;

import android.util.Log;

import com.sydania.news.model.LiveStream;
import com.sydania.news.network.AffiliateHosts;
import com.sydania.news.network.clients.ServerClients;
import com.sydania.news.network.services.AffiliateService;

import retrofit.Response;

import java.io.IOException;

public final class LiveStreamUtils {
    public static LiveStream fetchLiveStream(String liveStreamUrl) {
        AffiliateService service = ServerClients.getClient("dynamic").create(AffiliateService.class);
        // Passes the current affiliate host, the "application/json" string and the given URL to
        // the service.
        retrofit.Call<LiveStream> call = service.fetchContent(AffiliateHosts.getAffiliateHost(), "application/json", liveStreamUrl);

        LiveStream liveStream;
        try {
            Response<LiveStream> response = call.execute();
            if (response == null) {
                return null;
            }

            liveStream = response.body();
            // A missing body, which Retrofit gives for unsuccessful responses, also yields null.
            if (liveStream == null) {
                return null;
            }
        } catch (IOException e) {
            Log.e("LiveStreamUtils", "Error requesting live stream", e);
            return null;
        }

        // A second request probes streamUri. If it does not succeed, the fetched description is
        // discarded and null is returned.
        boolean isLive = isLive(liveStream.streamUri);
        if (!isLive) {
            liveStream = null;
        }
        return liveStream;
    }

    public static Boolean isLive(String url) {
        try {
            retrofit.Call<?> call = ServerClients.getClient("dynamic").create(AffiliateService.class).fetchUrl(url);
            Response<?> response = call.execute();
            // isSuccess is true for 2xx codes. Any exception, not only IOException, is logged and
            // reported as not live.
            return response.isSuccess();
        } catch (Exception e) {
            Log.e("LiveStreamUtils", "Error requesting live stream", e);
            return false;
        }
    }
}
