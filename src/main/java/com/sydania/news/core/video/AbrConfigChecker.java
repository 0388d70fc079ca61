/*
 * Reports whether the ABR streaming flag is on for a customer by downloading that customer's site
 * config script and searching its text for one literal flag call. isAbrStreamingEnabled answers
 * from a static cached Boolean once a download has succeeded. downloadConfig fetches the script
 * through the shared API client and returns its text, or null on any failure.
 */
package com.sydania.news.core.video;

import android.util.Log;

import com.sydania.news.core.net.client.ApiClientProvider;
import com.sydania.news.core.net.service.RawService;
import com.squareup.okhttp.ResponseBody;

import retrofit.Call;
import retrofit.Response;

public class AbrConfigChecker {
    private static final String TAG = "a";

    private static String buildConfigUrl(String customerName) {
        final String url = "https://CUSTOMERNAME.images.newsplatform.example/interface/js/affiliateconfig.js";

        return url.replace("CUSTOMERNAME", customerName);
    }

    /**
     * Stays null until the first successful download; after that the cached answer is returned for
     * every later call, whatever customerName is passed.
     */
    private static Boolean abrEnabled;
    public static boolean isAbrStreamingEnabled(String customerName) {
        if (abrEnabled != null) {
            return abrEnabled;
        }

        String config = downloadConfig(customerName);

        if (config != null) {
            abrEnabled = config.contains("(\'wn.video.site.enableabrstreaming\',true)");

            return abrEnabled;
        }

        // A failed download is not cached, so the next call tries again.
        return false;
    }

    private static String downloadConfig(String customerName) {
        RawService service = ApiClientProvider
                .getClient("dynamic", false)
                .create(RawService.class);

        Call<ResponseBody> call = service.getRaw(buildConfigUrl(customerName));

        try {
            // execute() is synchronous and blocks the calling thread until the response or an
            // exception arrives.
            Response<ResponseBody> response = call.execute();

            if (response != null && response.body() != null) {
                // BOMInputStream drops a leading UTF-8 byte-order mark before decoding.
                org.apache.commons.io.input.BOMInputStream in = new org.apache.commons.io.input.BOMInputStream(response.body().byteStream());

                return org.apache.commons.io.IOUtils.toString(org.apache.commons.io.IOUtils.toByteArray(in), "utf-8");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error downloading site config", e);
        }

        return null;
    }

}
