package com.sydania.news.appconfig;

import android.util.Log;

import com.sydania.news.model.config.ExtendedSettings;
import com.sydania.news.network.clients.ServerClients;
import com.sydania.news.network.services.AffiliateService;

import java.io.IOException;

import retrofit.Response;

/**
 * Fetches a customer's extended settings (extra sections, navigation bar, FTUE reset) from the
 * platform. Blocking, so it runs off the UI thread.
 */
final class AppConfigFetcher
{
    /**
     * Returns null when the settings can't be fetched or the server has none for the customer.
     */
    static ExtendedSettings fetchConfig(final String customerId)
    {
        try {
            final Response<ExtendedSettings> response = ServerClients.getClient("frankly_platform")
                    .create(AffiliateService.class)
                    .fetchConfig(String.format("api/customers/%s/settings", customerId))
                    .execute();
            return response.isSuccess() ? response.body() : null;
        }
        catch (IOException e) {
            Log.e("AppConfigFetcher", "Error fetching extended settings", e);
            return null;
        }
    }
}
