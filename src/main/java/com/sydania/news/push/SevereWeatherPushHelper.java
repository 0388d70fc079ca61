/*
 * Subscribes the device to severe weather alerts for the selected location's postal code. The code
 * is tagged locally on the push provider with an F prefix and sent to the affiliate server for the
 * current user. When the location has no postal code, or was set manually, the code is first found
 * by reverse geocoding its coordinates. Nothing happens unless the weather feature is on.
 */
package com.sydania.news.push;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.sydania.news.R;
import com.sydania.news.App;
import com.sydania.news.network.AffiliateHosts;
import com.sydania.news.network.clients.MapsClient;
import com.sydania.news.network.clients.ServerClients;
import com.sydania.news.network.requests.ZipcodesRequest;
import com.sydania.news.network.responses.GeocodeResponse;
import com.sydania.news.network.services.AffiliateService;
import com.sydania.news.network.services.GeocodeService;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.identity.UserManager;
import com.sydania.news.model.Link;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.conditions.ConditionsLocation;
import com.sydania.news.util.Prefs;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Helper to subscribe for severe weather push notification.
 */
public final class SevereWeatherPushHelper {
    public static void subscribeForLocation() {
        final AppConfig config = AppConfigManager.getInstance().getCurrentConfig();
        if (config.hasWeather()) {
            ConditionsLocation location = config.getSelectedLocation();
            // A manual location is geocoded on every call, even when it already has a postal code.
            if (TextUtils.isEmpty(location.postalCode) || location.isManual) {
                // Get postal code for location
                LatLng latLng = config.getSelectedLatLng();
                // Coordinates are joined as latitude,longitude, e.g. 12.5 and 3.25 give 12.5,3.25.
                String latLngParam = String.format("%s,%s", latLng.latitude, latLng.longitude);
                MapsClient
                        .getClient()
                        .create(GeocodeService.class)
                        .geocode(latLngParam, "true")
                        .enqueue(new Callback<GeocodeResponse>() {
                            @Override
                            public void onResponse(Response<GeocodeResponse> response, Retrofit retrofit) {
                                if (response.body() != null) {
                                    String postalCode = findPostalCode(response.body().results);
                                    if (!TextUtils.isEmpty(postalCode)) {
                                        subscribeToPostalCode(postalCode);
                                        // The code is stored on the selected location after
                                        // subscribing, so a later call for a non-manual location
                                        // skips geocoding. A result with no postal code subscribes
                                        // to nothing.
                                        config.getSelectedLocation().postalCode = postalCode;
                                    }
                                } else {
                                    Log.d("SevereWeatherPushHelper", "Empty response to get postal code");
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                Log.e("SevereWeatherPushHelper", "Fail to get postal code");
                            }
                        });
            } else {
                subscribeToPostalCode(location.postalCode);
            }
        } else {
            Log.i("SevereWeatherPushHelper", "No Subscribe for severe weather push, weather feature is off");
        }
    }

    /**
     * Removes the local tag for the stored postal code. With useServer, the server is also sent an
     * empty code list.
     */
    public static void unsubscribe(boolean useServer) {
        final AppConfig config = AppConfigManager.getInstance().getCurrentConfig();
        if (config.hasWeather()) {
            ConditionsLocation location = config.getSelectedLocation();
            PushProvider provider = PushManager.getInstance(App.getAppContext()).getProvider();
            if (provider != null) {
                provider.removeTag("F" + location.postalCode);
            }

            if (useServer) {
                // No postal code
                sendSubscription(null);
            }
        } else {
            Log.i("SevereWeatherPushHelper", "No unSubscribe for severe weather push, weather feature is off");
        }
    }

    /**
     * Skipped when there is no provider or the severe weather setting is off, which it is not by
     * default. The server receives the prefixed value, e.g. 12345 is sent as F12345, the same
     * string as the tag.
     */
    private static void subscribeToPostalCode(String postalCode) {
        PushProvider provider = PushManager.getInstance(App.getAppContext()).getProvider();
        if (provider != null && Prefs.getBoolean("severe_weather_push_notification_enabled", true)) {
            String wzip = "F" + postalCode;
            provider.addTag(wzip);
            sendSubscription(wzip);
        }
    }

    // Sends the postal code subscription to the server
    private static void sendSubscription(final String postalCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Link user = UserManager.getInstance(App.getAppContext()).getUser();
                    List<String> zipcodes = postalCode != null ? Collections.singletonList(postalCode) : Collections.<String>emptyList();
                    ZipcodesRequest request = new ZipcodesRequest(zipcodes);
                    ServerClients.getClient("frankly_platform")
                      .create(AffiliateService.class)
                      .updateWeatherPreferences(AffiliateHosts.getAffiliateHost(), user.getUrl(), request)
                      .enqueue(new Callback<Object>() {
                        @Override
                        public void onResponse(Response<Object> response, Retrofit retrofit) {
                            if (response.body() != null) {
                                Log.d("SevereWeatherPushHelper", "Success to subscribe for severe weather push notification");
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            Log.e("SevereWeatherPushHelper", "Failed to subscribe for severe weather push notification");
                            // The Toast is posted to the main looper so it is shown on the main
                            // thread, whatever thread runs this callback.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(App.getAppContext(),
                                            App.getAppContext().getResources().getString(R.string.network_error_message),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                } catch (IOException e) {
                    Log.e("SevereWeatherPushHelper", "Failed to get User", e);
                }
            }
        }).start();
    }

    /**
     * Returns the long name of the first address component whose types include postal_code,
     * ignoring case, checking results in order. Returns null when none does.
     */
    private static String findPostalCode(List<GeocodeResponse.GeocodeResult> results) {
        for (GeocodeResponse.GeocodeResult result : results) {
            for (GeocodeResponse.AddressComponent component : result.addressComponents) {
                for (String type : component.types) {
                    if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(type, "postal_code")) {
                        return component.longName;
                    }
                }
            }
        }
        return null;
    }
}
