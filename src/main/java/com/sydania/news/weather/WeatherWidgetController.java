/*
 * Process-wide singleton that fills a weather icon view and a temperature text view and makes both
 * open WeatherActivity. refreshWidgets shows the cached forecast if it is under five minutes old;
 * otherwise it starts ForecastLoadTask on the thread pool. That task loads from the WSI or WDT
 * loader, chosen by the configured provider, caches the result through setForecast and then calls
 * showWidgets. forecast and lastLoadedTime are the state these paths share.
 */
package com.sydania.news.weather;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.sydania.news.R;
import com.sydania.news.App;
import com.sydania.news.activity.WeatherActivity;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.core.weather.WdtWeatherLoader;
import com.sydania.news.core.weather.WeatherAlertLookup;
import com.sydania.news.core.weather.WsiWeatherProvider;
import com.sydania.news.core.model.weather.Conditions;
import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.core.model.weather.WeatherResponse;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.widget.CustomTextView;

import java.lang.ref.WeakReference;

public final class WeatherWidgetController {

    /**
     * Created lazily by getInstance and never reset.
     */
    private static WeatherWidgetController instance;
    private WeatherResponse forecast;
    /**
     * Zero means nothing has loaded yet, so the age check in refreshWidgets fails and a load
     * starts.
     */
    private long lastLoadedTime = 0;

    /**
     * Synchronized on the class so that two threads calling it for the first time cannot create
     * two instances.
     */
    public synchronized static WeatherWidgetController getInstance() {
        if (instance == null)
            instance = new WeatherWidgetController();
        return instance;
    }

    public void refresh(Activity activity, ImageView weatherImage, CustomTextView weatherText) {
        refreshWidgets(activity, weatherImage, weatherText, false);
    }

    public void refreshWidgets(Activity activity, ImageView weatherImage, CustomTextView weatherText, boolean forceRefresh) {
        final AppConfig config = AppConfigManager.getInstance().getCurrentConfig();
        if (config.hasWeather()) {
            // The age limit is 1000 * 60 * 5 = 300000 ms: a forecast stored 3 minutes ago (180000
            // ms) is reused, one stored 6 minutes ago starts a new load, and forceRefresh always
            // loads.
            if (System.currentTimeMillis() - lastLoadedTime < (1000 * 60 * 5) && !forceRefresh) {
                // we already have the forecast so show the widgets
                showWidgets(activity, weatherImage, weatherText);
            } else {
                final String provider = config.weather.getWeatherProvider();
                // Each call through this branch starts its own task; lastLoadedTime moves only on
                // a successful load, so after a failure the next call loads again.
                new ForecastLoadTask(activity, weatherImage, weatherText, provider)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            // no weather widget for this config
            weatherImage.setVisibility(View.GONE);
            // GONE removes both views from the layout when the config has no weather.
            weatherText.setVisibility(View.GONE);
        }
    }

    public void clearWidgets(ImageView weatherImage, CustomTextView weatherText) {
        // Resource id 0 clears the image; visibility is left unchanged, so the views stay in place
        // but are empty and not clickable.
        weatherImage.setImageResource(0);
        weatherImage.setOnClickListener(null);
        weatherText.setText("");
        weatherText.setOnClickListener(null);
    }

    public void setForecast(WeatherResponse forecast) {
        this.forecast = forecast;
        // Stamping the time here makes any forecast passed in count as fresh for the next five
        // minutes.
        lastLoadedTime = System.currentTimeMillis();
    }

    private static void openWeatherActivity(Activity activity, View view) {
        activity.startActivity(new Intent(activity, WeatherActivity.class));
    }

    /**
     * Needs forecast and its conditions to be non-null; the cache branch runs only after
     * setForecast, and onPostExecute caches only responses that have conditions.
     */
    private void showWidgets(@NonNull Activity activity, @NonNull ImageView weatherImage, @NonNull CustomTextView weatherText) {

        // One listener instance is shared by both views and captures the activity passed in.
        final View.OnClickListener onClickListener = v -> openWeatherActivity(activity, v);

        // show the widgets and set their click listeners

        final Conditions conditions = forecast.getConditions();

        // setup the weather image
        weatherImage.setVisibility(View.VISIBLE);
        weatherImage.setOnClickListener(onClickListener);
        weatherImage.setImageResource(WeatherAlertLookup.getIcon(2, conditions.getWindDirection()));

        // set the weather temp

        int temp = AppConfigManager.getInstance().getCurrentConfig().weather.isFahrenheit() ?
                conditions.getCurrentTemp() : conditions.getFeelsLike();

        weatherText.setVisibility(View.VISIBLE);
        weatherText.setOnClickListener(onClickListener);
        // The selected int is formatted through frn_degree_symbol.
        weatherText.setText(activity.getResources().getString(R.string.frn_degree_symbol, temp));
    }

    /**
     * Fetches the forecast in the background
     */
    private final class ForecastLoadTask extends AsyncTask<Void, Void, WeatherResponse> {

        // weak references so the task doesn't hold on to the views
        private WeakReference<ImageView> iconViewRef;
        private WeakReference<CustomTextView> tempViewRef;

        /**
         * The activity is held strongly for the task's lifetime, unlike the two views.
         */
        private Activity activity;
        private String provider;

        public ForecastLoadTask(Activity activity, ImageView iconView, CustomTextView tempView, String provider) {
            this.activity = activity;
            this.iconViewRef = new WeakReference<>(iconView);
            this.tempViewRef = new WeakReference<>(tempView);
            this.provider = provider;
        }


        @Override
        protected WeatherResponse doInBackground(Void... params) {

            WeatherResponse forecast = null;

            try {
                // With no selected location the result is null, and onPostExecute leaves the views
                // untouched.
                final LatLng latLng = AppConfigManager.getInstance().getCurrentConfig().getSelectedLatLng();

                if (latLng != null) {

                    // Only "wsi", in any letter case, picks the WSI provider; any other string
                    // uses the WDT loader, and a null provider throws here and is caught below.
                    if (provider.equalsIgnoreCase("wsi")) {
                        String wsiId = AppConfigManager.getInstance().getCurrentConfig().getWsiId();
                        forecast = new WsiWeatherProvider(latLng, true, wsiId).loadReport(
                                App.getAppContext(), AppConfigManager.getInstance().getCurrentConfig().customer.language);
                    } else {
                        final Pair<String, String> wdtLabels = AppConfigManager.getInstance().getCurrentConfig().getWdtLabels();
                        WdtWeatherLoader loader = new WdtWeatherLoader(App.getAppContext(), latLng, wdtLabels.first, wdtLabels.second);
                        forecast = loader.loadWeatherSync();

                    }
                }

            } catch (Exception e) {
                // Any failure is logged and becomes a null result.
                Log.e("WeatherTempLoader", "Load weather forecast failed", e);
            }

            return forecast;
        }

        @Override
        protected void onPostExecute(WeatherResponse forecast) {

            // A response without conditions is dropped, so the cached forecast and timestamp keep
            // their old values.
            if (forecast != null && forecast.getConditions() != null) {

                // save the result for later
                setForecast(forecast);

                final ImageView iconView = iconViewRef.get();
                final CustomTextView tempView = tempViewRef.get();

                // The forecast is already cached even if a view has been collected, so a later
                // refresh within five minutes can still show it.
                if (activity != null && iconView != null && tempView != null)
                    showWidgets(activity, iconView, tempView);
            }
        }
    }
}
