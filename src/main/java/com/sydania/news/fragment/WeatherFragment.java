/*
 * Shows weather for one location as a stack of blocks, added in the order of the configured
 * weather blocks. loadWeather picks the location, asking for the device position when the entry is
 * manual, and loadForecasts starts a WDT or WSI forecast load plus an optional RSS load for the
 * today's forecast block. showWeather rebuilds the container; the today's forecast and video
 * report come from their own tasks and go in at indices recorded during that pass. A header list
 * switches, adds, removes or makes default a location, and a local broadcast makes other instances
 * reload.
 */
package com.sydania.news.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydania.news.R;
import com.sydania.news.App;
import com.sydania.news.activity.BaseActivity;
import com.sydania.news.activity.RadarMapActivity;
import com.sydania.news.activity.SearchLocationActivity;
import com.sydania.news.activity.SevereWeatherAlertActivity;
import com.sydania.news.analytics.AnalyticsManager;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.core.weather.RssWeatherParser;
import com.sydania.news.core.weather.WdtWeatherLoader;
import com.sydania.news.core.weather.WeatherAlertLookup;
import com.sydania.news.core.weather.WsiWeatherProvider;
import com.sydania.news.core.model.feed.FeedItem;
import com.sydania.news.core.model.feed.VideoItem;
import com.sydania.news.core.model.weather.Conditions;
import com.sydania.news.core.model.weather.DailyForecast;
import com.sydania.news.core.model.weather.HourlyForecast;
import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.core.model.weather.Location2;
import com.sydania.news.core.model.weather.LocationInfo;
import com.sydania.news.core.model.weather.WeatherAlert;
import com.sydania.news.core.model.weather.WeatherResponse;
import com.sydania.news.feed.FeedFetcher;
import com.sydania.news.locale.LocaleManager;
import com.sydania.news.location.GooglePlayLocationManager;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.BrandCustomization;
import com.sydania.news.model.config.conditions.ConditionsLocation;
import com.sydania.news.model.config.conditions.WeatherConfig;
import com.sydania.news.push.SevereWeatherPushHelper;
import com.sydania.news.util.ColorUtils;
import com.sydania.news.util.DisplayUtils;
import com.sydania.news.util.NetworkUtils;
import com.sydania.news.util.Prefs;
import com.sydania.news.weather.WeatherWidgetController;
import com.sydania.news.widget.CustomTextView;
import com.sydania.news.widget.FranklyVideoView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The inner non-static views and tasks read the fragment's fields (location, conditionsConfig,
 * container) directly, so they see whatever the fragment holds at the moment they run, not at the
 * moment they were created.
 */
public final class WeatherFragment extends Fragment {
    private SwipeRefreshLayout swipeRefresh;
    private FrameLayout rootLayout;
    private LinearLayout container;
    private FrameLayout locationListFrame;
    private LinearLayout locationLayout;
    private RelativeLayout locationRootLayout;
    private LinearLayout locationSettingContainer;
    private CustomTextView locationNameView;
    private CustomTextView locationDescriptionView;
    private ListView locationList;
    private ProgressBar progressBar;
    private CustomTextView emptyMessageView;

    /**
     * True only after showWeather has rendered a response; showError clears it. onResume refreshes
     * automatically only while this is true, so a screen that failed stays as it is until the user
     * swipes.
     */
    private boolean loaded = false;
    /**
     * Set at the start of loadWeather and cleared by showWeather or showError. While it is true,
     * swipe-to-refresh, the resume refresh and the update broadcast are all ignored, so at most
     * one of those loads starts at a time.
     */
    private boolean refreshing = false;
    /**
     * Wall-clock milliseconds of the last successful showWeather; the initial 0 never triggers a
     * refresh on its own because loaded is still false then.
     */
    private long lastUpdateTime = 0;
    /**
     * Holds rows only while the list is open; hideLocationList swaps in an empty list.
     */
    private LocationAdapter locationAdapter = new LocationAdapter();
    /**
     * Stop position taken from the request 200 result and handed to the video block so its next
     * playVideo starts from there.
     */
    private long videoPosition = 0L;

    /**
     * These references exist so a newer load or onDestroy can cancel the task still running; a
     * cancelled AsyncTask skips onPostExecute and so adds no views.
     */
    private WsiForecastLoader wsiLoader;
    private ForecastLoader forecastTask;
    private VideoForecastLoader videoTask;
    /**
     * Handshake between ForecastLoader and showWeather: whichever finishes second adds the today's
     * forecast block. The ready flag means the feed data arrived; the index is the child slot
     * showWeather reserved, -1 when none was reserved.
     */
    private boolean todaysForecastReady = false;
    private int todaysForecastIndex = -1;
    /**
     * Child index of the video placeholder, read by VideoForecastLoader when its result arrives.
     */
    private int videoIndex = -1;

    /**
     * First configured block named todays-forecast; set in loadForecasts and not cleared, so it
     * keeps the value from an earlier load if a later config scan finds none.
     */
    private WeatherConfig.WeatherBlock todaysForecastCondition;
    /**
     * Parsed feed result for the today's forecast block; refresh clears it so an earlier
     * location's feed is not shown again.
     */
    private Location2 todaysForecastData;

    private WeatherResponse weatherData;
    private AppConfig config;
    private WeatherConfig conditionsConfig;
    /**
     * The location being displayed, copied from defaultLocation at each load and used by the
     * blocks, the radar and the alert links.
     */
    private ConditionsLocation location;
    /**
     * The location picked in the list (not necessarily the saved default). Null means take
     * config.getSelectedLocation() at the next load; the broadcast receiver nulls it for that
     * reason.
     */
    private ConditionsLocation defaultLocation;

    /**
     * Kept across showWeather passes because it is tied to the map fragment in the fragment
     * manager; it is only recreated after onDestroyView clears it.
     */
    private RadarBlock radarBlock;
    private VideoForecastBlock videoBlock;
    /**
     * Empty view that reserves the video block's slot so the blocks after it keep their positions
     * until the video arrives.
     */
    private View placeholderView;
    /**
     * The current WDT loader; its callbacks compare their own loader with this field to drop
     * results of a superseded load.
     */
    private WdtWeatherLoader weatherLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frn_fragment_weather, container, false);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.frn_swipe_refresh_layout);
        rootLayout = (FrameLayout) view.findViewById(R.id.frn_layout_root);
        this.container = (LinearLayout) view.findViewById(R.id.frn_container);
        locationListFrame = (FrameLayout) view.findViewById(R.id.layout_list_locations);
        locationSettingContainer = (LinearLayout) view.findViewById(R.id.frn_layout_container_location_setting);
        locationRootLayout = (RelativeLayout) view.findViewById(R.id.frn_layout_root_location);
        locationLayout = (LinearLayout) view.findViewById(R.id.frn_layout_location);
        locationNameView = (CustomTextView) view.findViewById(R.id.frn_text_location_name);
        locationDescriptionView = (CustomTextView) view.findViewById(R.id.frn_text_location_description);
        locationList = (ListView) view.findViewById(R.id.frn_list_locations);
        progressBar = (ProgressBar) view.findViewById(R.id.frn_progress_bar);
        emptyMessageView = (CustomTextView) view.findViewById(R.id.text_empty_message);

        //set default location description style
        locationDescriptionView.setTextAppearance(getContext(), R.style.Frn_Text_WeatherLocationDescriptionItalic);

        //setup interaction events
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe during a running load is dropped; the spinner keeps turning until that
                // load ends in showWeather or showError.
                if (!refreshing) {
                    refresh();
                }
            }
        });

        //register updateReceiver
        LocalBroadcastManager.getInstance(App.getAppContext()).registerReceiver(updateReceiver, new IntentFilter("broadcast_update_weather"));
        // The update receiver registered above is unregistered in onDestroyView, so each created
        // view holds exactly one registration.
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //read config
        config = AppConfigManager.getInstance().getCurrentConfig();
        // config.weather supplies the block list that drives both the block order in showWeather
        // and the today's forecast lookup in loadForecasts.
        conditionsConfig = config.weather;

        locationList.setAdapter(locationAdapter);

        BrandCustomization customization = AppConfigManager.getInstance().getCurrentConfig().brandCustomization;
        if (customization != null) {
            rootLayout.setBackgroundColor(customization.backgroundColor);
            emptyMessageView.setTextColor(customization.foregroundColor);
        }

        // Loading starts here rather than in onCreateView because it needs the config read above
        // and, for a manual location, the activity.
        loadWeather();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes the video block built by the last load; its playVideo restarts from the stored
        // position.
        if (videoBlock != null) {
            videoBlock.playVideo();
        }

        //refresh weather every 15 minutes
        long now = System.currentTimeMillis();
        // With the 15-minute rule, a load that finished at 10:00:00 is not refreshed on a resume
        // at 10:14:59 but is on one at 10:15:00, provided nothing is loading and the last load
        // succeeded.
        if (!refreshing && loaded && now - lastUpdateTime >= 900000L) {
            refresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (videoBlock != null) {
            videoBlock.pauseVideo();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the location client each time the fragment stops; loadWeather connects again
        // before the next manual-location request.
        GooglePlayLocationManager.getInstance().disconnect(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The map fragment is found by id in the fragment manager, outside this view tree, so it
        // is removed explicitly; commitAllowingStateLoss lets the removal go through even after
        // the state was saved.
        FragmentManager fm = getFragmentManager();
        MapFragment mapFragment = (MapFragment) fm.findFragmentById(R.id.frn_fragment_map);
        if (mapFragment != null) {
            fm.beginTransaction().remove(mapFragment).commitAllowingStateLoss();
        }
        // Dropping the block makes the next addRadar build a new one instead of reusing a block
        // bound to the removed map fragment.
        radarBlock = null;

        LocalBroadcastManager.getInstance(App.getAppContext()).unregisterReceiver(updateReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Every loader is cancelled so none of them delivers a result into a fragment that is
        // gone.
        if (weatherLoader != null) {
            weatherLoader.cancel();
        }

        if (wsiLoader != null) {
            wsiLoader.cancel(true);
        }

        if (forecastTask != null) {
            forecastTask.cancel(true);
        }

        if (videoTask != null) {
            videoTask.cancel(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 comes from the radar cover, 300 from the add-location row; 200 carries a
        // VideoTimestamp extra named arg_stop_position. The result code is not checked for these
        // three requests.
        if (requestCode == 100) {
            if (radarBlock != null) {
                radarBlock.refresh();
            }
        } else if (requestCode == 200) {
            if (videoBlock != null) {
                // The stop position is kept in the fragment as well as in the block, so a block
                // built later could be given it.
                FranklyVideoView.VideoTimestamp ts = data.getParcelableExtra("arg_stop_position");
                videoPosition = ts.position;
                videoBlock.setPosition(videoPosition);
            }
        } else if (requestCode == 300) {
	        // Reopening the list rebuilds it from config.currentConditionsLocations, so a location
	        // saved by the search screen appears in it.
	        showLocationList();
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The video is paused before its view is removed, and its load is cancelled, as it would insert
     * into the emptied container. The today's-forecast state is reset so the race between feed and
     * weather starts over.
     */
    public void refresh() {
        if (videoBlock != null) {
            videoBlock.pauseVideo();
            videoBlock = null;
        }
        if (videoTask != null) {
            videoTask.cancel(true);
        }

        container.removeAllViews();
        todaysForecastData = null;
        todaysForecastReady = false;
        todaysForecastIndex = -1;

        // defaultLocation is left untouched, so a refresh reloads the same picked location;
        // callers that want the saved default null it before calling.
        loadWeather();
    }

    /**
     * Returns true when the back press was spent closing the open location list, and false when
     * the list was already hidden and the caller should handle it.
     */
    public boolean handleBack() {
        if (locationList.getVisibility() == View.VISIBLE) {
            hideLocationList();
            return true;
        }

        return false;
    }

    /**
     * Called by showWeather on each successful delivery, so the listeners below are set again each
     * time. The title falls back to the summary description when the location has no name, as with
     * a manual location.
     */
    private void bindHeader() {
        locationNameView.setText(!TextUtils.isEmpty(location.name) ? location.name : weatherData.getSummary().getDescription());

        BrandCustomization customization = config.brandCustomization;
        if (customization != null) {
            locationNameView.setTextColor(customization.foregroundColor);
            locationDescriptionView.setTextColor(customization.foregroundColor);
            locationRootLayout.setBackgroundColor(customization.backgroundColor);

            // The list overlay uses the brand background darkened by 1.3 and then given 0.98 of
            // its alpha, so it reads as a slightly darker, almost opaque version of the header.
            int darkened = ColorUtils.darken(customization.backgroundColor, 1.3f);
            int listBackground = ColorUtils.scaleAlpha(darkened, 0.98f);
            locationListFrame.setBackgroundColor(listBackground);
        }

        // The whole location row toggles the picker list open and closed.
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locationList.getVisibility() == View.VISIBLE) {
                    hideLocationList();
                } else {
                    showLocationList();
                }
            }
        });

        //setup interaction for location setting
	    if (StringUtils.equalsIgnoreCase(locationDescriptionView.getText(), getString(R.string.frn_your_default_location))) {
		    // The label's current text decides its look: the your-default-location text gets the
		    // italic style on the primary color, marking it as informational.
		    locationDescriptionView.setTextAppearance(getContext(), R.style.Frn_Text_WeatherLocationDescriptionItalic);
            locationDescriptionView.setBackgroundColor(ColorUtils.getPrimaryColor());
        } else {
		    // Any other text, such as make-default, gets the non-italic style on a white-glass
		    // background, which is the tappable state handled below.
		    locationDescriptionView.setTextAppearance(getContext(), R.style.Frn_Text_WeatherLocationDescriptionNonItalic);
		    locationDescriptionView.setBackgroundColor(getResources().getColor(R.color.white_glass));
	    }

        locationDescriptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the label reads make-default: the picked location is saved as
                // default with its push subscription moved, the widget gets the weather on screen,
                // the label switches to its default look and other instances are told to reload.
                if (StringUtils.equalsIgnoreCase(locationDescriptionView.getText(), getString(R.string.frn_make_default))) {
		            saveDefaultLocation(defaultLocation, true);
	                WeatherWidgetController.getInstance().setForecast(weatherData);

                    locationDescriptionView.setText(getString(R.string.frn_your_default_location));
		            locationDescriptionView.setTextAppearance(getContext(), R.style.Frn_Text_WeatherLocationDescriptionItalic);
                    locationDescriptionView.setBackgroundColor(ColorUtils.getPrimaryColor());
                    locationDescriptionView.setBackgroundColor(ColorUtils.getPrimaryColor());

                    // Other fragments reload their saved default; this fragment's own receiver
                    // ignores the message because it carries this fragment's id.
                    broadcastWeatherUpdate();
                }
            }
        });
    }

    private void broadcastWeatherUpdate() {
        Intent intent = new Intent("broadcast_update_weather");
        // Receivers act only on a positive sender id that differs from their own, so broadcasts
        // from a fragment whose getId() is 0 are ignored everywhere.
        intent.putExtra("broadcast_update_weather_sender_id", getId());
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    private void showLocationList() {
        // A copy is made so the add-location row appended next does not end up in the config's
        // list.
        List<ConditionsLocation> locations = new ArrayList<>(config.currentConditionsLocations);
        // This row is recognised later only by its name matching the add-location string, both in
        // LocationItemView.bind and in its click handler.
        locations.add(new ConditionsLocation(getString(R.string.frn_add_location)));
        locationAdapter.setLocations(locations);
        locationAdapter.notifyDataSetChanged();

        locationList.setVisibility(View.VISIBLE);
        AnalyticsManager.INSTANCE.trackLocationSelectorScreen();
    }

    /**
     * Emptying the adapter as well as hiding the list keeps no stale rows around for the next
     * showLocationList.
     */
    private void hideLocationList() {
        locationAdapter.setLocations(Collections.<ConditionsLocation>emptyList());
        locationAdapter.notifyDataSetChanged();
        locationList.setVisibility(View.GONE);
    }

    /**
     * Starts a load: picks the location to show, resolves its coordinates and hands them to
     * loadForecasts. It runs from onActivityCreated and from every refresh.
     */
    private void loadWeather() {
        refreshing = true;
        loaded = false;

        // The centre progress bar is shown only when the swipe spinner is not already visible, so
        // only one indicator is on screen.
        if (!swipeRefresh.isRefreshing()) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // The header stays hidden until showWeather, so a stale location name is not shown during
        // the load.
        locationSettingContainer.setVisibility(View.GONE);

        // A null defaultLocation (first load, or after an update broadcast) takes the config's
        // selected location and remembers it as the picked one.
        if (defaultLocation == null) {
	        location = defaultLocation = config.getSelectedLocation();
        } else {
        	location = defaultLocation;
        }

        // A manual entry has no fixed coordinates, so the device position is requested and written
        // into the location before loading.
        if (location.isManual){
            GooglePlayLocationManager.getInstance().connect(getActivity());

            GooglePlayLocationManager.getInstance().requestLocation(new GooglePlayLocationManager.LocationReadyListener() {
                @Override
                public void onLocationReady() {
                    Location loc = GooglePlayLocationManager.getInstance().getLastLocation();

                    // The coordinates are written into the location object itself, so later code
                    // reading location.centerPoint, such as the alert links, uses the device
                    // position.
                    if (loc != null) {
                        LatLng centerPoint = new LatLng(loc.getLatitude(), loc.getLongitude());
                        location.setCenterPoint(centerPoint);
                        loadForecasts(centerPoint);
                    }else{
                        // Without a device position the load falls back to the config's selected
                        // location; if that location has no centre point, loadForecasts shows the
                        // error screen.
                        Toast.makeText(getActivity(), R.string.frn_error_loading_user_location, Toast.LENGTH_SHORT).show();
                        locationDescriptionView.setText(R.string.frn_your_default_location);
                        location = config.getSelectedLocation();
                        defaultLocation = location;
                        loadForecasts(location.centerPoint);
                    }
                }
            });

        } else {
            loadForecasts(location.centerPoint);
        }
    }

    /**
     * Starts the forecast load for the given point and, when configured, the feed load for the
     * today's forecast block. A null point shows a toast and the error screen and starts nothing,
     * which also clears refreshing.
     */
    private void loadForecasts(LatLng centerPoint) {
        if (centerPoint != null) {
            //load from wdt weather api
            if (conditionsConfig.getWeatherProvider().equals("wdt")) {
                // The WDT loader takes its two labels from the config pair, in first, second
                // order.
                Pair<String, String> labels = AppConfigManager.getInstance().getCurrentConfig().getWdtLabels();
                final WdtWeatherLoader loader = weatherLoader = new WdtWeatherLoader(App.getAppContext(), centerPoint,
                        labels.first, labels.second);
                weatherLoader.load(new WdtWeatherLoader.WeatherCallback() {
                    @Override
                    public void onWeather(WeatherResponse data) {
                        // A result from a loader that was replaced by a later load is dropped. For
                        // example, with two quick refreshes, if the first loader answers after the
                        // second started, loader no longer equals weatherLoader and the answer is
                        // ignored.
                        if (loader != weatherLoader) {
                            return;
                        }
                        if (data == null || data.getSummary() == null || data.getConditions() == null) {
                            showError();
                        } else {
                            showWeather(data);
                        }
                    }

                    @Override
                    public void onError() {
                        // Errors from a replaced loader are ignored in the same way, so they
                        // cannot hide weather shown by the newer load.
                        if (loader == weatherLoader) {
                            showError();
                        }
                    }
                });

                //load from wsi
            } else {
                // Cancelling the earlier WSI task keeps its onPostExecute from running, so an
                // older response cannot overwrite the newer one.
                if (wsiLoader != null) {
                    wsiLoader.cancel(true);
                }
                wsiLoader = new WsiForecastLoader(centerPoint);
                wsiLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            //find the todays forecast block and load its feed
            for (WeatherConfig.WeatherBlock b : conditionsConfig.weatherBlocks) {
                // Only the first block with this name is used; the scan repeats on every load
                // because the block list comes from the config.
                if (b.name.equals("todays-forecast")) {
                    todaysForecastCondition = b;
                    break;
                }
            }

            // A load started before a refresh would insert its block too.
            if (forecastTask != null) {
                forecastTask.cancel(true);
            }
            // The feed starts only when the block is configured and the location has a feed URL;
            // otherwise todaysForecastReady stays false and any slot showWeather reserves stays
            // empty.
            if (todaysForecastCondition != null && !TextUtils.isEmpty(location.todaysForecastUrl)) {
                forecastTask = new ForecastLoader(location.todaysForecastUrl);
                forecastTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        } else {
            Toast.makeText(getActivity(), R.string.frn_error_loading_weather, Toast.LENGTH_SHORT).show();
            showError();
        }
    }

    /**
     * Renders one response: marks the load finished, shows the header and rebuilds every
     * configured block in config order. Block names that match no case add nothing.
     */
    private void showWeather(WeatherResponse data) {
        loaded = true;
        refreshing = false;
        lastUpdateTime = System.currentTimeMillis();

        swipeRefresh.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        emptyMessageView.setVisibility(View.GONE);
        locationSettingContainer.setVisibility(View.VISIBLE);

        // Stored before the blocks are built because bindHeader and every add method read
        // weatherData rather than taking it as a parameter.
        weatherData = data;
        bindHeader();

        // The WDT loader delivers the weather a second time when its alerts come after it; the
        // blocks of that delivery replace those of the first.
        container.removeAllViews();

        for (WeatherConfig.WeatherBlock block : conditionsConfig.weatherBlocks) {

            switch (block.name) {
                case "severe-weather-alert":
                    addSevereAlerts(block);
                    break;

                case "conditions":
                    addConditionsBlock(block);
                    break;

                case "detailed-readings":
                    addDetailedReadings(block);
                    break;

                case "sun-and-moon":
                    addSunAndMoon(block);
                    break;

                case "hourly-forecasts":
                    addHourlyForecasts(block);
                    break;

                case "daily-forecasts":
                    addDailyForecasts(block);
                    break;

                case "video-report":
                    // For example, with blocks conditions, video-report and radar, conditions
                    // takes index 0, the placeholder 1 and radar 2. The video later goes in at 1,
                    // pushing the placeholder to 2 and radar to 3, and removing the placeholder
                    // leaves video at 1 and radar at 2.
                    videoIndex = container.getChildCount();

                    placeholderView = new View(getContext());
                    container.addView(placeholderView);

                    addVideoReport(block);
                    break;

                case "radar":
                    addRadar(block);
                    break;

                case "todays-forecast":
                    // If the feed already finished, the block is appended now at the current end
                    // of the container.
                    if (todaysForecastReady) {
                        addTodaysForecast(container.getChildCount(), block, todaysForecastData);
                    } else {
                        // Otherwise the slot is recorded and ForecastLoader inserts there; for
                        // blocks conditions, todays-forecast and radar the index is 1 and radar,
                        // added at 1, moves to 2 on insertion.
                        todaysForecastIndex = container.getChildCount();
                    }
                    break;
            }
        }
    }

    /**
     * Adds one block per alert, grouped in a fixed order (warnings, watches, advisories, then the
     * rest) whatever their order in the response. Only the first block of each group shows the
     * group title.
     */
    private void addSevereAlerts(WeatherConfig.WeatherBlock block) {
        List<WeatherAlert> alerts = weatherData.getAlerts();
        // Null while the alerts have not arrived; the loader then delivers the weather again.
        if (alerts == null) {
            return;
        }
        List<WeatherAlert> warnings = new ArrayList<>();
        List<WeatherAlert> watches = new ArrayList<>();
        List<WeatherAlert> advisories = new ArrayList<>();
        List<WeatherAlert> others = new ArrayList<>();

        // Categories are matched exactly as written; any other spelling falls into the last group.
        for (WeatherAlert alert : alerts) {
            String category = alert.getCategory();
            switch (category) {
	            case "warning":
		            warnings.add(alert);
		            break;
	            case "watch":
		            watches.add(alert);
		            break;
	            case "advisory":
		            advisories.add(alert);
		            break;
	            default:
		            others.add(alert);
            }
        }

        // For alerts [watch A, warning B, watch C] the blocks come out as B with the warning
        // title, A with the watch title, then C without a title. The -1 passed as text color is
        // the color int for opaque white.
        int size = warnings.size();
        for(int i = 0; i < size; i++) {
            SevereAlertBlock b = new SevereAlertBlock(getActivity());
            WeatherAlert alert = warnings.get(i);
            b.setBackgroundColor(conditionsConfig.warningAlertColor);
            b.bind(location, alert, i == 0, -1, getString(R.string.frn_severe_weather_alert_warning));
            container.addView(b);
        }

        size = watches.size();
        for(int i = 0; i < size; i++) {
            SevereAlertBlock b = new SevereAlertBlock(getActivity());
            WeatherAlert alert = watches.get(i);
            b.setBackgroundColor(conditionsConfig.watchAlertColor);
            b.bind(location, alert, i == 0, -1, getString(R.string.frn_severe_weather_alert_watch));
            container.addView(b);
        }

        size = advisories.size();
        for(int i = 0; i < size; i++) {
            SevereAlertBlock b = new SevereAlertBlock(getActivity());
            WeatherAlert alert = advisories.get(i);
            b.setBackgroundColor(conditionsConfig.advisoryAlertColor);
            b.bind(location, alert, i == 0, -1, getString(R.string.frn_severe_weather_alert_advisory));
            container.addView(b);
        }

        size = others.size();
        for(int i = 0; i < size; i++) {
            SevereAlertBlock b = new SevereAlertBlock(getActivity());
            WeatherAlert alert = others.get(i);
            // The last group reuses the advisory color; the config supplies no separate color for
            // it.
            b.setBackgroundColor(conditionsConfig.advisoryAlertColor);
            b.bind(location, alert, i == 0, -1, getString(R.string.frn_severe_weather_alert_other));
            container.addView(b);
        }
    }

    /**
     * Shows the current temperature, icon and text plus today's low and high, using the block's
     * configured colors.
     */
    private void addConditionsBlock(WeatherConfig.WeatherBlock block) {
        ConditionBlock cb = new ConditionBlock(getActivity());
        cb.bindCurrent(weatherData.getConditions());
        cb.bindDailyRange(weatherData.getTodayForecast());
        cb.setBackgroundColor(block.backgroundColor);
        cb.setTextColorAll(block.foregroundColor);
        container.addView(cb);
    }

    /**
     * Adds one name/value row per entry in the block's conditionsToDisplay list, in list order,
     * and nothing when either that list or the current conditions is missing.
     */
    private void addDetailedReadings(WeatherConfig.WeatherBlock block) {
        if (block == null) {
            return;
        }

        Conditions conditions = weatherData.getConditions();
        List<String> items = block.conditionsToDisplay;

        if (items != null && conditions != null) {

            // Entries are trimmed before matching, so " Humidity " matches; names matching no case
            // leave name null and produce no row.
            for(String item : items) {
                String name = null;
                String value = null;
                Resources res = App.getAppContext().getResources();
                switch (item.trim()) {
                    case "Humidity":
                        int humidity = conditions.getVisibility();
                        name = res.getString(R.string.frn_weather_detail_humidity);
                        // Readings shown as percent, speed or direction treat -1 as missing and
                        // show the N/A text; for example -1 gives N/A while 65 formats through the
                        // percent placeholder.
                        value = humidity != -1 ? res.getString(R.string.frn_percent_placeholder, humidity) : res.getString(R.string.frn_na);
                        break;

                    case "Dew Point":
                        // Temperature readings take a different getter depending on isFahrenheit
                        // and treat -1000 as missing; Wind Chill and Heat Index below format their
                        // value with no such check.
                        int dewPoint = conditionsConfig.isFahrenheit() ? conditions.getHumidity() : conditions.getPressure();
                        name = res.getString(R.string.frn_weather_detail_dew_point);
                        value = dewPoint != -1000 ? res.getString(R.string.frn_degree_symbol, dewPoint) : res.getString(R.string.frn_na);
                        break;

                    case "Feels Like":
                        int feelsLike = conditionsConfig.isFahrenheit() ? conditions.getAirQuality() : conditions.getMoonPhase();
                        name = res.getString(R.string.frn_weather_detail_feels_like);
                        value = feelsLike != -1000 ? res.getString(R.string.frn_degree_symbol, feelsLike) : res.getString(R.string.frn_na);
                        break;

                    case "Wind Speed":
                        name = res.getString(R.string.frn_weather_detail_wind_speed);
                        int speed = conditions.getUvIndex();
                        value = speed != -1 ? res.getString(R.string.frn_mph_placeholder, speed) : res.getString(R.string.frn_na);
                        break;

                    case "Wind Gust Speed":
                        name = res.getString(R.string.frn_weather_detail_wind_gust_speed);
                        int gust = conditions.getWindSpeed();
                        // Gust, visibility and the precipitation amounts format the raw value with
                        // no missing-value check.
                        value = res.getString(R.string.frn_mph_placeholder, gust);
                        break;

                    case "Wind Direction":
                        name = res.getString(R.string.frn_weather_detail_wind_direction);
                        int direction = conditions.getCloudCover();
                        value = direction != -1 ? res.getString(R.string.frn_degree_symbol, direction) : res.getString(R.string.frn_na);
                        break;

                    case "Wind Chill":
                        int windChill = conditionsConfig.isFahrenheit() ? conditions.getMinTemp() : conditions.getOzone();
                        name = res.getString(R.string.frn_weather_detail_wind_chill);
                        value = res.getString(R.string.frn_degree_symbol, windChill);
                        break;

                    case "Visibility":
                        name = res.getString(R.string.frn_weather_detail_visibility);
                        value = res.getString(R.string.frn_miles_placeholder, conditions.getWindGust());
                        break;

                    case "Heat Index":
                        int heatIndex = conditionsConfig.isFahrenheit() ? conditions.getDewPoint() : conditions.getMaxTemp();
                        name = res.getString(R.string.frn_weather_detail_heat_index);
                        value = res.getString(R.string.frn_degree_symbol, heatIndex);
                        break;

                    case "Pressure":
                        name = res.getString(R.string.frn_weather_detail_pressure);
                        float pressure = conditions.getRainfall();
                        // Pressure is a float and 0 counts as missing.
                        value = pressure != 0f ? res.getString(R.string.frn_inhg_placeholder, pressure) : res.getString(R.string.frn_na);
                        break;

                    case "Precipitation":
	                    name = res.getString(R.string.frn_weather_detail_precipitation);
                        // This reading comes from today's daily forecast rather than from the
                        // current conditions used by the other rows.
                        DailyForecast todayForecast = weatherData.getTodayForecast();
                        int chance = todayForecast.getWindDirection();
                        value = res.getString(R.string.frn_percent_placeholder, chance);
                        break;

                    case "3 Hour Precipitation":
                        name = res.getString(R.string.frn_weather_detail_3_hour_precipitation);
                        value = res.getString(R.string.frn_inch_placeholder, conditions.getSnowfall());
                        break;

                    case "6 Hour Precipitation":
                        name = res.getString(R.string.frn_weather_detail_6_hour_precipitation);
                        value = res.getString(R.string.frn_inch_placeholder, conditions.getPrecipitation());
                        break;

                    case "24 Hour Precipitation":
                        name = res.getString(R.string.frn_weather_detail_24_hour_precipitation);
                        value = res.getString(R.string.frn_inch_placeholder, conditions.getHeatIndex());
                        break;
                }

                // Each row is its own view added straight to the container, so a list of five
                // names adds five children.
                if (name != null) {
                    WeatherDetailItem item1 = new WeatherDetailItem(getActivity());
                    item1.setValues(name, value);
                    item1.setBackgroundColor(block.backgroundColor);
                    item1.setTextColorAll(block.foregroundColor);
                    container.addView(item1);
                }
            }
        }
    }

    private void addSunAndMoon(WeatherConfig.WeatherBlock block) {
        SunMoonBlock sm = new SunMoonBlock(getActivity());
        sm.bind(weatherData.getTodayForecast());
        sm.setBackgroundColor(block.backgroundColor);
        sm.setTextColorAll(block.foregroundColor);
        container.addView(sm);
    }

    private void addHourlyForecasts(WeatherConfig.WeatherBlock block) {
        HourlyForecastBlock hf = new HourlyForecastBlock(getActivity(), weatherData.getHourlyForecasts(), block.foregroundColor);
        hf.setBackgroundColor(block.backgroundColor);
        container.addView(hf);
    }

    private void addDailyForecasts(WeatherConfig.WeatherBlock block) {
        XDayForecastBlock df = new XDayForecastBlock(getActivity(), weatherData.getDailyForecasts(), block.foregroundColor);
        df.setBackgroundColor(block.backgroundColor);
        container.addView(df);
    }

    /**
     * Starts the feed load for the video report whose result replaces the placeholder showWeather
     * has just added.
     */
    private void addVideoReport(WeatherConfig.WeatherBlock block) {
        // A load from an earlier pass would insert its block too, and drop this pass's placeholder.
        if (videoTask != null) {
            videoTask.cancel(true);
        }
        // Without a video URL no task starts and the empty placeholder stays in place.
        if (!TextUtils.isEmpty(location.videoWeatherReportUrl)) {
            videoTask = new VideoForecastLoader(getActivity(), container, location.name, location.videoWeatherReportUrl, block);
            videoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void addRadar(WeatherConfig.WeatherBlock block) {
        // The first pass builds the block; later passes re-add the same instance, which
        // removeAllViews has detached, after reapplying the map config for the current location.
        if (radarBlock == null) {
            radarBlock = new RadarBlock(getActivity(), block);
            radarBlock.setBackgroundColor(block.backgroundColor);
        } else {
            radarBlock.refresh();
        }

        // Because the instance is reused, its slot in the container follows the config order of
        // the current pass.
        container.addView(radarBlock);
    }

    /**
     * Inserts the today's forecast block at the given child index, which must not exceed the
     * container's current child count. Data without a name adds nothing.
     */
    private void addTodaysForecast(int index, WeatherConfig.WeatherBlock block, Location2 forecast) {
        if (forecast != null && forecast.getName() != null) {
            TodaysForecastBlock tfb = new TodaysForecastBlock(getActivity());
            tfb.bind(forecast);
            tfb.setBackgroundColor(block.backgroundColor);
            tfb.setTextColorAll(block.foregroundColor);

            container.addView(tfb, index);
        }
    }

    // limits the item count to the configured daily forecast count, 10 when none is configured
    private int getMaxForecastItems(int max) {
        int requested;

        if (location != null && location.dailyForecastCount > 0) {
            requested = location.dailyForecastCount;
        } else {
            WeatherConfig.WeatherBlock block = config.weather.getDailyForecastBlock();
            if (block != null && block.forecastCount > 0) {
                requested = block.forecastCount;
            } else {
                requested = 10;
            }
        }

        // For example, with 7 forecast items and a location count of 5 the result is 5; with no
        // count configured anywhere and 7 items it is 7, and with 14 items it is 10.
        return max >= requested ? requested : max;
    }

    /**
     * Ends a failed load: stops both indicators, hides the header and shows the empty message. It
     * clears loaded, so resuming does not retry; only a swipe does.
     */
    private void showError() {
        refreshing = false;
        loaded = false;

        // The container is left as it is; on a refresh it was already emptied before loading, so
        // only the message shows.
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }

        progressBar.setVisibility(View.GONE);
        locationSettingContainer.setVisibility(View.GONE);
        emptyMessageView.setVisibility(View.VISIBLE);
    }

    /**
     * Saves the location as the config's selection and subscribes alert pushes for it. fromChange
     * also unsubscribes first; removal passes false because it has already unsubscribed when
     * needed.
     */
    private void saveDefaultLocation(ConditionsLocation dfl, boolean fromChange) {
        //unsubscribe from previous location
	    if (fromChange){
		    SevereWeatherPushHelper.unsubscribe(false);
	    }

	    // Unsubscribing happens before the selection changes and subscribing after it.
	    config.selectLocation(dfl);
	    //subscribe for the new default location
	    SevereWeatherPushHelper.subscribeForLocation();
    }

    /**
     * Handles a tap on a saved location. A name equal to the picked one, ignoring case, only
     * closes the list; any other becomes the picked location and is loaded.
     */
    private void selectLocation(ConditionsLocation selectedLocation) {
        hideLocationList();

        if (!StringUtils.equalsIgnoreCase(selectedLocation.name, defaultLocation.name)) {
        	defaultLocation = selectedLocation;
            locationNameView.setText(selectedLocation.name);

		    // The label reads your-default-location when the picked location is also the config's
		    // selection, and make-default otherwise; bindHeader styles it from this text after the
		    // reload.
		    int resId = StringUtils.equalsIgnoreCase(config.getSelectedLocation().name, selectedLocation.name) ?
				    R.string.frn_your_default_location :
				    R.string.frn_make_default;

            locationDescriptionView.setText(resId);
            // refresh keeps defaultLocation, so the load that follows shows the location just
            // picked.
            refresh();
        }
    }

    /**
     * Reloads this fragment when another instance saved a new default. The missing-extra default
     * of 0 makes a broadcast without an id count as no sender.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int senderId = intent.getIntExtra("broadcast_update_weather_sender_id", 0);

            // A message that arrives while this fragment is loading is dropped, not queued.
            if (senderId > 0 && senderId != getId() && !refreshing) {
                // Nulling the picked location makes loadWeather take the config's newly selected
                // one.
                defaultLocation = null;
                refresh();
            }
        }
    };

    private class LocationAdapter extends BaseAdapter {
        /**
         * The list is held as given, not copied; setLocations replaces it and the caller must call
         * notifyDataSetChanged afterwards.
         */
        private List<ConditionsLocation> locations = Collections.emptyList();

        @Override
        public int getCount() {
            return locations.size();
        }

        @Override
        public Object getItem(int position) {
            return getLocation(position);
        }

        public ConditionsLocation getLocation(int position) {
            return locations.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since rows have no stable identity.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LocationItemView view;
            // Only an existing LocationItemView is reused; any other recycled view is replaced by
            // a new row.
            if (convertView instanceof LocationItemView) {
                view = (LocationItemView) convertView;
            } else {
                view = new LocationItemView(parent.getContext());
            }

            ConditionsLocation location = getLocation(position);
            view.bind(location);

            return view;
        }

        public void setLocations(List<ConditionsLocation> locations) {
            this.locations = locations;
        }
    }

    /**
     * One row of the location list; tapping it selects the location or opens the search screen,
     * and its action icon removes a user-added location.
     */
    private class LocationItemView extends RelativeLayout implements View.OnClickListener {
        private ConditionsLocation location;
        private TextView nameView;
        private ImageView actionIcon;
        /**
         * Kept for setTextAppearance in bind, which needs a context.
         */
        private Context context;

        public LocationItemView(Context context) {
            super(context);
            inflate(context, R.layout.frn_list_item_location, this);
            this.context = context;
            nameView = (TextView) findViewById(R.id.frn_text_location);
            actionIcon = (ImageView) findViewById(R.id.frn_image);

            setOnClickListener(this);

            actionIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only user-added locations can be removed; for any other row the icon tap
                    // does nothing.
                    if (location.isUserAdded) {

	                    // The push subscription is dropped only when the removed location is the
	                    // config's selection.
	                    if (StringUtils.equalsIgnoreCase(config.getSelectedLocation().name, location.name)){
	                    	SevereWeatherPushHelper.unsubscribe(false);
	                    }

	                    // The location is removed from both the in-memory config list and the
	                    // saved list, and the saved list is written back as JSON under
	                    // user_saved_locations; both removals match by equals.
	                    config.currentConditionsLocations.remove(location);

                        List<ConditionsLocation> locations = AppConfig.loadSavedLocations();
                        locations.remove(location);

                        Type listType = new TypeToken<List<ConditionsLocation>>() {}.getType();
                        Prefs.putString("user_saved_locations", new Gson().toJson(locations, listType));

                        // If the removed location is the one on screen, the config's selection
                        // becomes the picked and default location, is saved without another
                        // unsubscribe, reloaded and broadcast, and the list is closed.
                        if (location.equals(WeatherFragment.this.location)) {
	                        ConditionsLocation next = config.getSelectedLocation();
	                        defaultLocation = next;
                            locationDescriptionView.setText(R.string.frn_your_default_location);
	                        saveDefaultLocation(next, false);
	                        refresh();
                            broadcastWeatherUpdate();
                            hideLocationList();
                        } else {
	                        // Otherwise the list is rebuilt at once so the removed row disappears.
	                        showLocationList();
                        }
                    }
                }
            });
        }

        /**
         * Sets the row's name, the arrow icon for manual locations, and its action icon: a right
         * arrow for the add-location row, a remove icon for user-added ones, none for the rest.
         */
        public void bind(ConditionsLocation locationWeatherData) {
            location = locationWeatherData;
            String name = locationWeatherData.name;
            nameView.setText(name);

            if (locationWeatherData.isManual){
                nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.frn_ic_location_arrow,0,0,0);
            } else {
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // The add-location row is recognised only by its name, the same string
            // showLocationList appends.
            if (StringUtils.equalsIgnoreCase(name, getString(R.string.frn_add_location))) {
                nameView.setTextAppearance(context, R.style.Frn_Text_WeatherLocationNameItalic);
                actionIcon.setImageDrawable(getResources().getDrawable(R.drawable.frn_ic_arrow_right));
                actionIcon.setVisibility(View.VISIBLE);
            } else {
                if (locationWeatherData.isUserAdded) {
                    actionIcon.setImageDrawable(getResources().getDrawable(R.drawable.frn_ic_remove_circle));
                    nameView.setTextAppearance(context, R.style.Frn_Text_WeatherLocationName);
                    actionIcon.setVisibility(View.VISIBLE);
                } else {
                    actionIcon.setImageDrawable(null);
                    nameView.setTextAppearance(context, R.style.Frn_Text_WeatherLocationName);
                    actionIcon.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            FragmentActivity activity = getActivity();

            // Comparing the shown text, ignoring case, tells the add-location row from a real one;
            // its search screen returns with request 300, which reopens the list.
            if (StringUtils.equalsIgnoreCase(nameView.getText(), getString(R.string.frn_add_location))) {
                Intent intent = new Intent(activity, SearchLocationActivity.class);
                WeatherFragment.this.startActivityForResult(intent, 300);
            } else {
	            selectLocation(location);
            }
        }
    }

    /**
     * Parses the RSS feed for the today's forecast block off the main thread and inserts the block
     * if showWeather has reserved a slot.
     */
    private final class ForecastLoader extends AsyncTask<Void, Void, LocationInfo> {
        private RssWeatherParser parser;

        public ForecastLoader(String url) {
            parser = new RssWeatherParser(url);
        }

        @Override
        protected LocationInfo doInBackground(Void... params) {
            try {
                // An IOException yields null, and onPostExecute then leaves the block out without
                // an error message.
                return parser.parse();
            } catch (IOException e) {
                Log.e("WeatherFragment", "Load rss weather forecast failed ", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(LocationInfo locationInfo) {
            // Data without a location leaves todaysForecastReady false, so no block is ever added
            // for this load.
            if (locationInfo != null) {
                todaysForecastData = locationInfo.getLocation();
                if (todaysForecastData != null) {
                    // A slot reserved by showWeather means the weather came first, so the block
                    // goes in now; otherwise showWeather adds it at its turn in the next pass.
                    if (todaysForecastIndex != -1) {
                        addTodaysForecast(todaysForecastIndex, todaysForecastCondition, todaysForecastData);
                    }

                    // Setting the flag also lets a second WDT delivery, which rebuilds the
                    // container, add the block again directly.
                    todaysForecastReady = true;
                }
            }
        }
    }

    /**
     * Loads the weather report from the WSI provider off the main thread and renders it or shows
     * the error screen.
     */
    private class WsiForecastLoader extends AsyncTask<Void, Void, WeatherResponse> {
        private WsiWeatherProvider provider;

        @Override
        protected WeatherResponse doInBackground(Void... params) {
            try {
                // Fetches in the configured customer language; the three listed exceptions become
                // null and so the error screen.
                return provider.loadReport(App.getAppContext(), AppConfigManager.getInstance().getCurrentConfig().customer.language);
            } catch (IOException | XmlPullParserException | ParseException e) {
                Log.e("WeatherFragment", "Load Wsi weather forecast failed ", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(WeatherResponse data) {
            // A response missing its summary or conditions counts as a failure, the same rule the
            // WDT callback applies.
            if (data == null || data.getSummary() == null || data.getConditions() == null) {
                showError();
            } else {
                showWeather(data);
            }
        }

        /**
         * Only logs; after cancel onPostExecute is skipped, so refreshing stays as the newer load
         * sets it.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();

            Log.e("WeatherFragment", "AsyncTask WsiWeatherForecastLoader has been cancelled");
        }

        public WsiForecastLoader(LatLng centerPoint) {
            // The provider is built here, on the thread that creates the task, from the centre
            // point and the configured WSI id.
            String wsiId = AppConfigManager.getInstance().getCurrentConfig().getWsiId();
            provider = new WsiWeatherProvider(centerPoint, false, wsiId);
        }
    }

    /**
     * Fetches the video report feed and, if its first item is a playable video, swaps it in for
     * the placeholder at videoIndex.
     */
    private final class VideoForecastLoader extends AsyncTask<String, Void, FeedItem> {
        private Activity activity;
        private ViewGroup container;
        private WeatherConfig.WeatherBlock weatherBlock;
        private int foregroundColor;
        private String videoUrl;
        private String locationName;

        /**
         * The activity and container are captured when the task is created; the location name and
         * URL are passed to the feed fetch.
         */
        public VideoForecastLoader(Activity activity, ViewGroup container, String locationName, String videoUrl, WeatherConfig.WeatherBlock block) {
            this.activity = activity;
            this.container = container;
            this.videoUrl = videoUrl;
            this.locationName = locationName;
            weatherBlock = block;
            foregroundColor = block.foregroundColor;
        }

        @Override
        protected FeedItem doInBackground(String... params) {
            // Only the first returned item is kept; an empty or null result becomes null.
            List<FeedItem> items = FeedFetcher.loadStoriesLocked(locationName, videoUrl, 1, 0, false);
            if (items != null && items.size() > 0) {
                return items.get(0);
            }

            return null;
        }

        @Override
        protected void onPostExecute(FeedItem feedItem) {
            // The media URL is checked for the current network speed; a missing item, a non-video
            // item or a null URL is only logged and the placeholder stays.
            if (feedItem == null || !(feedItem instanceof VideoItem) || ((VideoItem) feedItem).getMediaUrl(NetworkUtils.isOnFastNetwork()) == null) {
                Log.e("WeatherFragment", "Unable to load weather forecast video, either there is no item or media url is null");
            } else {
                // The field is set so onPause, onResume and refresh can pause or resume this
                // block's player.
                videoBlock = new VideoForecastBlock(activity, feedItem, foregroundColor);
                videoBlock.setBackgroundColor(weatherBlock.backgroundColor);
                // videoIndex is read when the result arrives, so it is the index showWeather
                // recorded in its most recent pass.
                container.addView(videoBlock, videoIndex);
                // Inserting at the placeholder's index pushes it down one place, and removing it
                // then leaves the video in its slot.
                container.removeView(placeholderView);
            }
        }
    }

	/**
	 * One name/value row of the detailed readings block.
	 */
	private final class WeatherDetailItem extends RelativeLayout {
        private CustomTextView nameView;
        private CustomTextView valueView;

        public WeatherDetailItem(Context context) {
            super(context);
            View.inflate(context, R.layout.frn_view_weather_detail_item, this);

            nameView = (CustomTextView) findViewById(R.id.frn_weather_detail_name);
            valueView = (CustomTextView) findViewById(R.id.frn_weather_detail_value);
        }

        public void setValues(String name, String value) {
            nameView.setText(name);
            valueView.setText(value);
        }

        public void setTextColorAll(int color) {
            nameView.setTextColor(color);
            valueView.setTextColor(color);
        }
    }

	/**
	 * Shows the current conditions and today's low and high; both temperature sets take their
	 * getters from the unit setting in conditionsConfig.
	 */
	private final class ConditionBlock extends LinearLayout {
		private ImageView indicatorView;
		private CustomTextView temperatureView;
		private CustomTextView descriptionView;
		private CustomTextView lowTempView;
		private CustomTextView highTempView;
		private Resources resources;

		public ConditionBlock(Context context) {
			super(context);
			inflate(context, R.layout.frn_view_weather_condition_block, this);
			indicatorView = (ImageView) findViewById(R.id.frn_image_weather_condition_indicator);
			temperatureView = (CustomTextView) findViewById(R.id.frn_text_weather_condition_temperature);
			descriptionView = (CustomTextView) findViewById(R.id.frn_text_weather_condition_description);
			lowTempView = (CustomTextView) findViewById(R.id.frn_text_weather_condition_low_temperature);
			highTempView = (CustomTextView) findViewById(R.id.frn_text_weather_condition_high_temperature);
			resources = context.getResources();
		}

		/**
		 * Null conditions leave the layout's default content in place.
		 */
		public void bindCurrent(com.sydania.news.core.model.weather.Conditions current) {
			if (current != null) {
				// The icon resource comes from WeatherAlertLookup using the value of
				// getWindDirection().
				int resId = WeatherAlertLookup.getIcon(2, current.getWindDirection());
				indicatorView.setImageResource(resId);
				// The getter depends on isFahrenheit; the value is formatted through the degree
				// placeholder and the condition text is shown upper-cased.
				int temp = conditionsConfig.isFahrenheit() ? current.getCurrentTemp() : current.getFeelsLike();
				temperatureView.setText(resources.getString(R.string.frn_degree_symbol, temp));
				descriptionView.setText(current.getConditionText().toUpperCase());
			}
		}

		/**
		 * Low and high are chosen per unit in the same way as XDayAdapter rows, so the two blocks
		 * agree on today's range.
		 */
		public void bindDailyRange(DailyForecast today) {
			int min = conditionsConfig.isFahrenheit() ? today.getPrecipChance() : today.getHumidity();
			int max = conditionsConfig.isFahrenheit() ? today.getTempHigh() : today.getTempLow();
			lowTempView.setText(resources.getString(R.string.frn_degree_symbol, min));
			highTempView.setText(resources.getString(R.string.frn_degree_symbol, max));
		}

		public void setTextColorAll(int color) {
			temperatureView.setTextColor(color);
			descriptionView.setTextColor(color);
			lowTempView.setTextColor(color);
			highTempView.setTextColor(color);
		}
	}

    /**
     * Shows the today's forecast feed entry: a round thumbnail, HTML text, name, title and update
     * time.
     */
    private static final class TodaysForecastBlock extends RelativeLayout {
        /**
         * A single static formatter is shared by all instances and built with the locale current
         * when the class loads.
         */
        private static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", LocaleManager.INSTANCE.getLocale());
        private Picasso picasso;
        private ImageView thumbnailView;
        private CustomTextView timestampView;
        private CustomTextView descriptionView;
        private CustomTextView nameView;
        private CustomTextView titleView;
        private CustomTextView todayForecastTitleView;

        public TodaysForecastBlock(Context context) {
            super(context);
            picasso = Picasso.with(context);
            inflate(context, R.layout.frn_view_weather_todays_forecast_block, this);
            thumbnailView = (ImageView) findViewById(R.id.frn_image_thumbnail);
            timestampView = (CustomTextView) findViewById(R.id.frn_text_timestamp);
            descriptionView = (CustomTextView) findViewById(R.id.frn_text_description);
            nameView = (CustomTextView) findViewById(R.id.frn_text_name);
            titleView = (CustomTextView) findViewById(R.id.frn_text_title);
            todayForecastTitleView = (CustomTextView) findViewById(R.id.frn_text_today_forecast_title);
        }

        public void bind(Location2 data) {
            String url = data.getRegion();

            // An empty image URL shows the default profile drawable; a URL that fails to load
            // falls back to the same drawable via error().
            if (!TextUtils.isEmpty(url)) {
                picasso.load(url)
                        .error(R.drawable.frn_ic_profile)
                        .transform(new DisplayUtils.CircleTransform()).noPlaceholder().into(thumbnailView);
            } else {
                picasso.load(R.drawable.frn_ic_profile).into(thumbnailView);
            }

            // Newlines become br tags because Html.fromHtml treats plain newlines as spaces; the
            // text is trimmed first so no leading or trailing break appears.
            String html = data.getName().trim().replace("\n", "<br>");
            descriptionView.setText(Html.fromHtml(html));
            nameView.setText(data.getFullName());
            titleView.setText(data.getCountry());

            // Without an update time the timestamp view keeps its layout text.
            if (data.getLastUpdated() != null) {
                String time = getResources().getString(R.string.frn_today_forecast_update_time, timeFormat.format(data.getLastUpdated()));
                timestampView.setText(time);
            }
        }

        public void setTextColorAll(int color) {
            descriptionView.setTextColor(color);
            nameView.setTextColor(color);
            titleView.setTextColor(color);
            timestampView.setTextColor(color);
            todayForecastTitleView.setTextColor(color);
        }
    }

    /**
     * Shows the hourly forecasts as a horizontal list under a title, all text in the block's
     * foreground color.
     */
    @SuppressLint("ViewConstructor")
	private final class HourlyForecastBlock extends LinearLayout {
        private CustomTextView title;
        private RecyclerView recyclerView;
        private int textColor;

        public HourlyForecastBlock(Context context, List<HourlyForecast> hours, int textColor) {
            super(context);
            inflate(context, R.layout.frn_view_weather_hourly_forecast_block, this);
            title = (CustomTextView) findViewById(R.id.frn_text_title);
            recyclerView = (RecyclerView) findViewById(R.id.frn_hourly_forecast_recycler_view);

            this.textColor = textColor;
            // The adapter copies the list it is given, so it is unaffected by later changes to the
            // caller's list.
            HourlyAdapter adapter = new HourlyAdapter(context, hours);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(adapter);

            title.setTextColor(textColor);
        }

        private final class HourlyAdapter extends RecyclerView.Adapter<HourlyViewHolder> {
            /**
             * The ha pattern gives labels like 3PM for 15:00 in an English locale; the result is
             * upper-cased in any case.
             */
            private final SimpleDateFormat hourFormat = new SimpleDateFormat("ha", LocaleManager.INSTANCE.getLocale());
            private List<HourlyForecast> hours = new ArrayList<>();
            private LayoutInflater inflater;
            private Resources resources;

            public HourlyAdapter(Context context, List<HourlyForecast> hours) {
                this.inflater = LayoutInflater.from(context);
                this.hours.addAll(hours);
                resources = context.getResources();
            }

            @Override
            public HourlyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = inflater.inflate(R.layout.frn_view_weather_hourly_forecast_list_item, parent, false);
                return new HourlyViewHolder(view);
            }

            @Override
            public void onBindViewHolder(HourlyViewHolder holder, int position) {
                HourlyForecast forecast = hours.get(position);

                // The first hour is always labelled with the now text, whatever its timestamp.
                String time = position == 0 ? resources.getString(R.string.frn_now) : hourFormat.format(forecast.getTimestamp()).toUpperCase();
                holder.time.setText(time);
                holder.time.setTextColor(textColor);

                // The temperature getter depends on the unit setting read from the enclosing
                // fragment at bind time.
                int temp = conditionsConfig.isFahrenheit() ? forecast.getTemperature() : forecast.getFeelsLike();
                holder.temperature.setText(resources.getString(R.string.frn_degree_symbol, temp));
                holder.temperature.setTextColor(textColor);

                // Unknown icon codes fall back to the small no-weather drawable.
                int resId = WeatherAlertLookup.getIconOrDefault(3, forecast.getHumidity(), R.drawable.frn_weather_no_weather_small);
                holder.icon.setImageResource(resId);

                // The percent and speed texts come from getWindSpeed and getWindDirection
                // respectively.
                holder.precipitation.setText(resources.getString(R.string.frn_percent_placeholder, forecast.getWindSpeed()));
                holder.precipitation.setTextColor(textColor);

                holder.windSpeed.setText(resources.getString(R.string.frn_mph_placeholder, forecast.getWindDirection()));
                holder.windSpeed.setTextColor(textColor);
            }

            @Override
            public int getItemCount() {
                return hours.size();
            }
        }

        private final class HourlyViewHolder extends RecyclerView.ViewHolder {
            private CustomTextView time;
            private CustomTextView temperature;
            private ImageView icon;
            private CustomTextView precipitation;
            private CustomTextView windSpeed;

            public HourlyViewHolder(View itemView) {
                super(itemView);
                time = (CustomTextView) itemView.findViewById(R.id.frn_text_time);
                temperature = (CustomTextView) itemView.findViewById(R.id.frn_text_temperature);
                icon = (ImageView) itemView.findViewById(R.id.frn_image_icon);
                precipitation = (CustomTextView) itemView.findViewById(R.id.frn_text_precipitation);
                windSpeed = (CustomTextView) itemView.findViewById(R.id.frn_text_wind_speed);
            }
        }
    }

    /**
     * Shows the daily forecasts as a vertical list whose row count and title number are capped by
     * getMaxForecastItems.
     */
    @SuppressLint("ViewConstructor")
	private final class XDayForecastBlock extends LinearLayout {
        private CustomTextView title;
        private RecyclerView recyclerView;
        private int textColor;

        public XDayForecastBlock(Context context, List<DailyForecast> items, int textColor) {
            super(context);
            inflate(context, R.layout.frn_view_weather_x_day_forecast_block, this);
            title = (CustomTextView) findViewById(R.id.frn_text_x_day_forecast_title);
            recyclerView = (RecyclerView) findViewById(R.id.frn_x_day_forecast_recycler_view);

            // The same cap is computed again inside the adapter, so title, height and row count
            // agree.
            int maxDays = getMaxForecastItems(items.size());
            this.textColor = textColor;
            // The list gets a fixed height of rows times row height; with 7 days and a cap of 5 it
            // is 5 row heights and the title is formatted with 5.
            float recyclerViewHeight = maxDays * getResources().getDimension(R.dimen.frn_weather_view_x_day_forecast_list_item_height);
            recyclerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) recyclerViewHeight));
            XDayAdapter adapter = new XDayAdapter(context, items);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
            // Nested scrolling is off so the list lays out within the fixed height inside the page
            // scroll instead of scrolling on its own.
            recyclerView.setNestedScrollingEnabled(false);

            title.setText(getResources().getString(R.string.frn_x_day_forecast, maxDays));
            title.setTextColor(textColor);
        }

        private final class XDayAdapter extends RecyclerView.Adapter<XDayViewHolder> {
            private List<DailyForecast> days = new ArrayList<>();
            private LayoutInflater inflater;
            private Resources resources;
            private int dayCount;

            public XDayAdapter(Context context, List<DailyForecast> days) {
                this.inflater = LayoutInflater.from(context);
                this.days.addAll(days);
                resources = context.getResources();
                // getItemCount returns this capped count rather than the list size, so days past
                // the cap are never bound.
                dayCount = getMaxForecastItems(this.days.size());
            }

            @Override
            public XDayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = inflater.inflate(R.layout.frn_view_weather_x_day_forecast_list_item, parent, false);
                return new XDayViewHolder(view);
            }

            @Override
            public void onBindViewHolder(XDayViewHolder holder, int position) {
                DailyForecast day = days.get(position);

                // The first row is always labelled with the today text; later rows show the date
                // text upper-cased.
                String dayName = position == 0 ? resources.getString(R.string.frn_today) : day.getDateText().toUpperCase();
                holder.dayLabel.setText(dayName);
                holder.dayLabel.setTextColor(textColor);

                int resId = WeatherAlertLookup.getIconOrDefault(1, day.getPressure(), R.drawable.frn_weather_no_weather_small);
                holder.iconView.setImageResource(resId);

                int min = conditionsConfig.isFahrenheit() ? day.getPrecipChance() : day.getHumidity();
                int max = conditionsConfig.isFahrenheit() ? day.getTempHigh() : day.getTempLow();
                holder.lowTempView.setText(resources.getString(R.string.frn_degree_symbol, min));
                holder.lowTempView.setTextColor(textColor);
                holder.highTempView.setText(resources.getString(R.string.frn_degree_symbol, max));
                holder.highTempView.setTextColor(textColor);

                holder.precipView.setText(resources.getString(R.string.frn_percent_placeholder, day.getWindDirection()));
                holder.precipView.setTextColor(textColor);
            }

            @Override
            public int getItemCount() {
                return dayCount;
            }
        }

        private final class XDayViewHolder extends RecyclerView.ViewHolder {
            private CustomTextView dayLabel;
            private ImageView iconView;
            private CustomTextView lowTempView;
            private CustomTextView highTempView;
            private CustomTextView precipView;

            public XDayViewHolder(View itemView) {
                super(itemView);
                dayLabel = (CustomTextView) itemView.findViewById(R.id.frn_text_day);
                iconView = (ImageView) itemView.findViewById(R.id.frn_image_icon);
                lowTempView = (CustomTextView) itemView.findViewById(R.id.frn_text_low_temperature);
                highTempView = (CustomTextView) itemView.findViewById(R.id.frn_text_high_temperature);
                precipView = (CustomTextView) itemView.findViewById(R.id.frn_text_precipitation);
            }
        }
    }

    /**
     * Plays the video report inline, with an ad target taken from the weather config or the
     * general advertising config.
     */
    @SuppressLint("ViewConstructor")
	private final class VideoForecastBlock extends FrameLayout implements FranklyVideoView.PlayerManager {
        private FranklyVideoView player;
        private Activity activity;
        public VideoItem videoItem;
        private String adTarget;
        public HashMap<String, Long> positions = new HashMap<>();
        private long position = 0;

        public VideoForecastBlock(Activity activity, FeedItem item, int textColor) {
            super(activity);
            // Blocking descendant focus keeps the player's views from taking focus inside the
            // scrolling page.
            setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
            inflate(activity, R.layout.frn_view_weather_video_block, this);
            this.activity = activity;

            ((CustomTextView)findViewById(R.id.frn_text_video_forecast_title)).setTextColor(textColor);

            int paddingV = activity.getResources().getDimensionPixelSize(R.dimen.frn_weather_view_block_padding_vertical);
            setPadding(0, paddingV, 0, paddingV);

            AppConfig config = AppConfigManager.getInstance().getCurrentConfig();
            // The weather config's first ad target wins; only when it is missing or empty is the
            // advertising config's first target tried, and failing both the target is the empty
            // string.
            Advertising.AdTarget target = config.weather.getFirstAdTarget();

            if (target != null) {
                adTarget = target.target;
            }

            if (TextUtils.isEmpty(adTarget)) {
                Advertising adv = config.advertising;
                if (adv != null && adv.getFirstAdTarget() != null) {
                    adTarget = adv.getFirstAdTarget().target;
                } else {
                    adTarget = "";
                }
            }

	        FrameLayout holder = (FrameLayout) findViewById(R.id.frn_layout_video_placeholder);
            holder.addView(createPlayer(item));
        }

        /**
         * Wraps the item in a player sized to the full width and a 16:9 height and starts playback
         * at the stored position, which is 0 when the block is built.
         */
        private FrameLayout createPlayer(FeedItem item) {
            videoItem = (VideoItem) item;
            player = new FranklyVideoView(activity);

            int height = DisplayUtils.get16x9Height();
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, height);
            player.setLayoutParams(lp);

            FranklyVideoView.VideoWrapper video = new FranklyVideoView.VideoWrapper(videoItem);
            video.setPosition(position);

            player.startPlayback(video, null, 0, false, false, false, "weather", adTarget);
            // The player is given this fragment for full screen.
            player.setFullscreenFragment(WeatherFragment.this);

            return player;
        }

        /**
         * For video on demand the position is stored under its URL and the ads are released before
         * the player itself is released.
         */
        public void pauseVideo() {
            if (player.isVod()) {
                FranklyVideoView.VideoTimestamp ts = player.getTimestamp();
                positions.put(ts.url, ts.position);
                player.releaseAds();
            }

            player.release();
        }

        /**
         * Plays again from the position set through setPosition, flagged as a replay, reusing the
         * same player and ad target.
         */
        public void playVideo() {
            FranklyVideoView.VideoWrapper video = new FranklyVideoView.VideoWrapper(videoItem);
            video.setPosition(position);
            video.setReplayed(true);
            player.playVideo(video, 0, false, false, true, adTarget);
        }

        public void setPosition(long position) {
            this.position = position;
        }

		@Override
		public void onVideoCompleted(String videoUrl) {

		}

		@Override
		public void onPlayRequested(FranklyVideoView videoPlayer) {

		}
	}

	/**
	 * Shows today's sunrise, sunset, moonrise, moonset and moon phase text.
	 */
	private static final class SunMoonBlock extends LinearLayout {
        private CustomTextView sunriseTitleView;
        private CustomTextView sunriseView;
        private CustomTextView sunsetTitleView;
        private CustomTextView sunsetView;
        private CustomTextView moonriseTitleView;
        private CustomTextView moonriseView;
        private CustomTextView moonsetTitleView;
        private CustomTextView moonsetView;
        private CustomTextView moonPhaseTitleView;
        private CustomTextView moonPhaseView;

        /**
         * The spaced pattern renders a time such as 6:45 in the morning as 06 : 45 AM after
         * upper-casing.
         */
        private static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh : mm a", LocaleManager.INSTANCE.getLocale());

        public SunMoonBlock(Context context) {
            super(context);
            inflate(context, R.layout.frn_view_weather_sun_moon_block, this);

            sunriseTitleView = (CustomTextView) findViewById(R.id.frn_text_sunrise_title);
            sunriseView = (CustomTextView) findViewById(R.id.frn_text_sunrise);
            sunsetTitleView = (CustomTextView) findViewById(R.id.frn_text_sunset_title);
            sunsetView = (CustomTextView) findViewById(R.id.frn_text_sunset);
            moonriseTitleView = (CustomTextView) findViewById(R.id.frn_text_moonrise_title);
            moonriseView = (CustomTextView) findViewById(R.id.frn_text_moonrise);
            moonsetTitleView = (CustomTextView) findViewById(R.id.frn_text_moonset_title);
            moonsetView = (CustomTextView) findViewById(R.id.frn_text_moonset);
            moonPhaseTitleView = (CustomTextView) findViewById(R.id.frn_text_moon_phase_title);
            moonPhaseView = (CustomTextView) findViewById(R.id.frn_text_moon_phase);
        }

        /**
         * Sunrise and sunset must be non-null, since the formatter throws on null. A missing
         * moonrise or moonset is left blank.
         */
        public void bind(DailyForecast today) {
            sunriseView.setText(timeFormat.format(today.getSunrise()).toUpperCase());
            sunsetView.setText(timeFormat.format(today.getSunset()).toUpperCase());
            moonriseView.setText(today.getMoonrise() == null ? "" : timeFormat.format(today.getMoonrise()).toUpperCase());
            moonsetView.setText(today.getMoonset() == null ? "" : timeFormat.format(today.getMoonset()).toUpperCase());
            moonPhaseView.setText(today.getSummary());
        }

        /**
         * Title and value views both take the block's foreground color.
         */
        public void setTextColorAll(int color) {
            sunriseTitleView.setTextColor(color);
            sunriseView.setTextColor(color);
            sunsetTitleView.setTextColor(color);
            sunsetView.setTextColor(color);
            moonriseTitleView.setTextColor(color);
            moonriseView.setTextColor(color);
            moonsetTitleView.setTextColor(color);
            moonsetView.setTextColor(color);
            moonPhaseTitleView.setTextColor(color);
            moonPhaseView.setTextColor(color);
        }
    }

    /**
     * Shows the configured map for the current location and opens the full radar screen on tap.
     */
    @SuppressLint("ViewConstructor")
	private final class RadarBlock extends FrameLayout {
        private WeatherConfig.WeatherBlock weatherBlock;
        private MapFragment mapFragment;

        public RadarBlock(Context context, WeatherConfig.WeatherBlock block) {
            super(context);
            inflate(context, R.layout.frn_view_weather_radar_block, this);

            CustomTextView title = (CustomTextView) findViewById(R.id.frn_text_title);
            title.setTextColor(block.foregroundColor);

            weatherBlock = block;
            // The context must be a BaseActivity, or this cast throws.
            BaseActivity activity = (BaseActivity) context;
            FragmentManager fm = activity.getSupportFragmentManager();
            // The map fragment is looked up by the same id onDestroyView removes it under, and its
            // config is applied at once for the current location.
            mapFragment = (MapFragment) fm.findFragmentById(R.id.frn_fragment_map);
            mapFragment.showConfigWithFlag(weatherBlock.mapConfig.load(), location, true);

            // A cover view over the map takes the tap, opening the radar screen with request 100,
            // which refreshes this block on return.
            findViewById(R.id.frn_view_cover).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = RadarMapActivity.createIntent(getContext(), location.name);
                    WeatherFragment.this.startActivityForResult(intent, 100);
                }
            });
        }

        /**
         * Reloads the block's map config for whatever location the fragment is showing now, so it
         * follows location changes when the block is reused.
         */
        public void refresh() {
            mapFragment.showConfigWithFlag(weatherBlock.mapConfig.load(), location, true);
        }
    }

    /**
     * One alert row; the title line is shown only for the first block of its group, and a tap
     * opens the alert screen for the location's centre point and this alert's category.
     */
    private static final class SevereAlertBlock extends LinearLayout implements View.OnClickListener {
        private CustomTextView headlineView;
        private CustomTextView titleView;
        private ConditionsLocation location;
        private String alertCategory;
        /**
         * The pattern gives times like 03:30PM, with no space before the marker.
         */
        private static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mma", LocaleManager.INSTANCE.getLocale());

        public SevereAlertBlock(Context context) {
            super(context);
            inflate(context, R.layout.frn_view_weather_severe_weather_alert_block, this);

            headlineView = (CustomTextView) findViewById(R.id.frn_text_headline);
            titleView = (CustomTextView) findViewById(R.id.frn_text_title);

            setOnClickListener(this);
        }

        /**
         * The expiry date must be non-null, since the formatter throws on null; the effective date
         * picks the template, so an alert without one uses the shorter text.
         */
        public void bind(ConditionsLocation location, WeatherAlert alert, boolean displayTitle, Integer foregroundColor, String title) {
            String alertText;

            if (alert.getEffectiveDate() != null) {
                String effectiveDate = timeFormat.format(alert.getEffectiveDate());
                String expiresDate = timeFormat.format(alert.getExpiresDate());
                alertText = getContext().getString(R.string.frn_weather_severe_alert_placeholder, alert.getSender(), alert.getAreaDescription(), alert.getLocationLabel(), effectiveDate, expiresDate);
            } else {
                String expiresDate = timeFormat.format(alert.getExpiresDate());
                alertText = getContext().getString(R.string.frn_weather_severe_alert_placeholder_without_start_time, alert.getSender(), alert.getAreaDescription(), alert.getLocationLabel(), expiresDate);
            }

            headlineView.setText(alertText);
            // The Integer is unboxed here; the -1 passed by addSevereAlerts is opaque white.
            headlineView.setTextColor(foregroundColor);

            titleView.setText(title);
            titleView.setVisibility(displayTitle ? VISIBLE : GONE);
            titleView.setTextColor(foregroundColor);

            alertCategory = alert.getCategory();
            this.location = location;
        }

        /**
         * Uses the location stored by bind, whose centre point for a manual location is the device
         * position written in loadWeather.
         */
        @Override
        public void onClick(View view) {
            Context context = view.getContext();
            context.startActivity(SevereWeatherAlertActivity.newIntent(context,location.centerPoint,alertCategory));
        }
    }
}
