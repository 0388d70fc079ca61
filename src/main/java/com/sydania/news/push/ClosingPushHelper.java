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

import g.e_2;
import g.s;
import g.t;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Nothing is sent until severeWeatherSeen is set. In that case neither listener callback fires.
 */
public final class ClosingPushHelper {
    public static void subscribe(List<String> groups, final ClosingPushListener listener) {
        if (AppConfigManager.getInstance().getCurrentConfig().severeWeatherSeen) {
            try {
                Link user = UserManager.getInstance(App.getAppContext()).getUser();
                OrganizationsRequest request = new OrganizationsRequest(groups);
                ServerClients.getClient("frankly_platform")
                  .a(AffiliateService.class)
                  .updateClosingPreferences(AffiliateHosts.getAffiliateHost(), user.getUrl(), request)
                  .a(new e_2<Object>() {
                    @Override
                    public void a(s<Object> response, t retrofit) {
                        // onSubscribed fires only when e() is non-null. Otherwise neither callback
                        // runs.
                        if (response.e() != null) {
                            Log.d("ClosingPushHelper", "Success to subscribe for closing push notification");
                            if (listener != null) {
                                listener.onSubscribed();
                            }
                        }
                    }

                    @Override
                    public void a(Throwable t) {
                        Log.e("ClosingPushHelper", "Failed to subscribe for closing push notification");
                        if (listener != null) {
                            listener.onSubscribeFailed();
                        }
                    }
                });
            } catch (IOException e) {
                // A failure to get the user is only logged; the listener is not told.
                Log.e("ClosingPushHelper", "Failed to get User", e);
            }
        }
    }

    public static void subscribeAll(ClosingPushListener listener) {
        if (AppConfigManager.getInstance().getCurrentConfig().severeWeatherSeen) {
            // Subscribing to all sends an empty group list.
            subscribe(Collections.emptyList(), listener);
        }
    }

    public interface ClosingPushListener {
        void onSubscribed();

        void onSubscribeFailed();
    }
}
