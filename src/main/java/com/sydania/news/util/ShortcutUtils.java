/*
 * Builds the app's launcher shortcuts from the current app config and hands them to
 * ShortcutManager. Each enabled feature adds one ShortcutInfo whose intents open
 * FranklyNewsActivity with FLAG_ACTIVITY_CLEAR_TASK and then the feature's activity on top, so
 * going back from the feature returns to the main screen. setDynamicShortcuts replaces the whole
 * dynamic set, so a feature turned off in the config loses its shortcut on the next call, and an
 * empty list removes them all. The work is done only when DeviceUtils.isNougatOrLater() is true;
 * otherwise existing shortcuts are left as they were.
 */
package com.sydania.news.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;

import com.sydania.news.R;
import com.sydania.news.activity.ClosingActivity;
import com.sydania.news.activity.FranklyNewsActivity;
import com.sydania.news.activity.RadarMapActivity;
import com.sydania.news.activity.SearchArticleActivity;
import com.sydania.news.activity.TrafficMapActivity;
import com.sydania.news.activity.WeatherActivity;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.model.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class ShortcutUtils {

    /**
     * Publish shortcuts
     *
     * @param context Activity
     */
    public static void publishShortcuts(Activity context) {

        // When false, nothing is published and any existing dynamic shortcuts stay in place.
        if (DeviceUtils.isNougatOrLater()) {
            // Order of adds is the order passed to setDynamicShortcuts.
            List<ShortcutInfo> infos = new ArrayList<>();
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);

            // Read once per call; every shortcut below is decided from this one snapshot.
            AppConfig config = AppConfigManager.getInstance().getCurrentConfig();

            // Weather shortcut
            if (config.hasWeather()) {
                String label = context.getString(R.string.frn_shortcut_weather_label);
                // Fixed IDs mean a later publish updates the same shortcut rather than adding
                // another. Each intent carries ACTION_MAIN because ShortcutInfo rejects intents
                // without an action, and setFlags replaces any flags already on the first intent.
                infos.add(new ShortcutInfo.Builder(context, "shortcut_weather")
                    .setShortLabel(label)
                    .setLongLabel(context.getString(R.string.frn_shortcut_weather_label))
                    .setIcon(Icon.createWithResource(context, R.drawable.frn_ic_shortcut_weather))
                    .setIntents(new Intent[]{
                        new Intent(Intent.ACTION_MAIN, Uri.EMPTY, context, FranklyNewsActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK),
                        new Intent(Intent.ACTION_MAIN, Uri.EMPTY, context, WeatherActivity.class)
                    })
                    .build());
            }

            // Traffic map shortcut
            if(config.hasTrafficMap()) {
                String label = context.getString(R.string.frn_shortcut_traffic_label);
                infos.add(new ShortcutInfo.Builder(context, "shortcut_traffic")
                    .setShortLabel(label)
                    .setLongLabel(label)
                    .setIcon(Icon.createWithResource(context, R.drawable.frn_ic_shortcut_traffic))
                    .setIntents(new Intent[]{
                        new Intent(Intent.ACTION_MAIN, Uri.EMPTY, context, FranklyNewsActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK),
                        new Intent(Intent.ACTION_MAIN, Uri.EMPTY, context, TrafficMapActivity.class)
                    })
                    .build());
            }

            // Radar shortcut
            if(config.hasWeatherConfigured()) {
                // Uses hasWeatherConfigured, not the hasWeather check used for the weather
                // shortcut, so either shortcut can appear without the other.
                String label = context.getString(R.string.frn_shortcut_radar_label);
                infos.add(new ShortcutInfo.Builder(context, "shortcut_radar")
                    .setShortLabel(label)
                    .setLongLabel(label)
                    .setIcon(Icon.createWithResource(context, R.drawable.frn_ic_shortcut_radar))
                    .setIntents(new Intent[]{
                        new Intent(Intent.ACTION_MAIN, Uri.EMPTY, context, FranklyNewsActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK),
                        new Intent(Intent.ACTION_MAIN, Uri.EMPTY, context, RadarMapActivity.class)
                    })
                    .build());
            }

            // Search shortcut
            if(config.hasSearch()) {
                String label = context.getString(R.string.frn_shortcut_search_label);
                infos.add(new ShortcutInfo.Builder(context, "shortcut_search")
                    .setShortLabel(label)
                    .setLongLabel(label)
                    .setIcon(Icon.createWithResource(context, R.drawable.frn_ic_shortcut_search))
                    .setIntents(new Intent[]{
                        new Intent(Intent.ACTION_MAIN, Uri.EMPTY, context, FranklyNewsActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK),
                        new Intent(Intent.ACTION_MAIN, Uri.EMPTY, context, SearchArticleActivity.class)
                    })
                    .build());
            }

            // Closings shortcut
            if(config.severeWeatherSeen) {
                // Gated by the severeWeatherSeen field instead of a has-method, unlike the other
                // shortcuts.
                String label = context.getString(R.string.frn_shortcut_closings_label);
                infos.add(new ShortcutInfo.Builder(context, "shortcut_closings")
                    .setShortLabel(label)
                    .setLongLabel(label)
                    .setIcon(Icon.createWithResource(context, R.drawable.frn_ic_shortcut_closings))
                    .setIntents(new Intent[]{
                        new Intent(Intent.ACTION_MAIN, Uri.EMPTY, context, FranklyNewsActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK),
                        new Intent(Intent.ACTION_MAIN, Uri.EMPTY, context, ClosingActivity.class)
                    })
                    .build());
            }

            // Set the shortcuts
            shortcutManager.setDynamicShortcuts(infos);

        }

    }
}
