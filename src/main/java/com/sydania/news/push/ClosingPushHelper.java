/*
 * Sends the user's chosen organization groups for closing notifications to the affiliate server.
 * Both entry points do nothing unless the current config has severeWeatherSeen set. The request
 * runs asynchronously and reports back through an optional ClosingPushListener.
 */
package com.sydania.news.push;

import android.util.Log;

import com.sydania.news.App;
import com.sydania.news.network.AffiliateHosts;
import com.sydania.news.network.clients.ServerClients;
import com.sydania.news.network.requests.OrganizationsRequest;
import com.sydania.news.network.services.AffiliateService;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.identity.UserManager;
import com.sydania.news.model.Link;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public final class ClosingPushHelper {
    public static void subscribe(List<String> groups, final ClosingPushListener listener) {
        if (AppConfigManager.getInstance().getCurrentConfig().severeWeatherSeen) {
            // getUser can throw IOException. That error is only logged, and the listener hears
            // nothing in that case.
            try {
                Link user = UserManager.getInstance(App.getAppContext()).getUser();
                OrganizationsRequest request = new OrganizationsRequest(groups);
                ServerClients.getClient("frankly_platform")
                  .create(AffiliateService.class)
                  .updateClosingPreferences(AffiliateHosts.getAffiliateHost(), user.getUrl(), request)
                  .enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Response<Object> response, Retrofit retrofit) {
                        // A response with no body calls neither listener method.
                        if (response.body() != null) {
                            Log.d("ClosingPushHelper", "Success to subscribe for closing push notification");
                            if (listener != null) {
                                listener.onSubscribed();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.e("ClosingPushHelper", "Failed to subscribe for closing push notification");
                        if (listener != null) {
                            listener.onSubscribeFailed();
                        }
                    }
                });
            } catch (IOException e) {
                Log.e("ClosingPushHelper", "Failed to get User", e);
            }
        }
    }

    /**
     * Passes an empty group list through subscribe, where the same config flag is checked again.
     */
    public static void subscribeAll(ClosingPushListener listener) {
        if (AppConfigManager.getInstance().getCurrentConfig().severeWeatherSeen) {
            subscribe(Collections.emptyList(), listener);
        }
    }

    /**
     * onSubscribed only follows a response with a body, and onSubscribeFailed only follows a
     * request failure.
     */
    public interface ClosingPushListener {
        void onSubscribed();

        void onSubscribeFailed();
    }
}
