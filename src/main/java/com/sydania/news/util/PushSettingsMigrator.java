/*
 * One-time copy of push settings from the older PushNotificationsSettings file into the current
 * preferences. A flag in that older file marks the check as done, so later calls do nothing. The
 * flag is set even when there was nothing to copy.
 */
package com.sydania.news.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sydania.news.R;
import com.sydania.news.App;
import com.sydania.news.model.config.PushBehavior;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PushSettingsMigrator {
  public static void migrate() {
    Context context = App.getAppContext();
    SharedPreferences preferences = context.getSharedPreferences("PushNotificationsSettings", 0);
    final String flag = "has_checked_raycom";
    if (!preferences.getBoolean(flag, false)) {
      // Both the enabled flag and the tag list must exist; otherwise nothing is copied.
      boolean userHasPush = preferences.contains("SettingsManager.PushNotificationsEnabled") &&
          preferences.contains("ua_tags_config");
      if (userHasPush) {
        boolean push = preferences.getBoolean("SettingsManager.PushNotificationsEnabled", false);
        Prefs.putBoolean(context.getString(R.string.setting_key_enable_notification), push);
        if (push) {
          List<PushBehavior.PushSegmentationTag> segmentationTags = new ArrayList<>();
          String uaTags = preferences.getString("ua_tags_config", "");
          // Each ';'-separated tag becomes a segmentation tag, with the tag text as its title and
          // its old per-tag status, or false if that status is absent. For example, "a;b" gives
          // two tags.
          String[] tags = uaTags.split(";");

          for (String tag : tags) {
            PushBehavior.PushSegmentationTag segmentationTag = new PushBehavior.PushSegmentationTag();
            segmentationTag.tag = tag;
            segmentationTag.title = tag;
            String statusKey = "PushNotificationsTagPrefix_" + tag;
            segmentationTag.status = preferences.getBoolean(statusKey, false);
            segmentationTags.add(segmentationTag);
          }

          // The explicit list type lets Gson serialize the generic list. The JSON is stored under
          // push_segmentation_tag_list.
          Type listType = new TypeToken<List<PushBehavior.PushSegmentationTag>>() {
          }.getType();
          Prefs.putString(
              "push_segmentation_tag_list",
              new Gson().toJson(segmentationTags, listType)
          );

        }
      }

      preferences.edit().putBoolean(flag, true).apply();
    }
  }
}
