/*
 * Hosts the app's settings screens in a single activity: PreferenceFragments are swapped into the
 * content view by class name, and a stack of (title, class name) pairs lets the back and up
 * buttons step back through nested screens. The root fragment inflates its preference tree from a
 * resource. It then adds, enables or removes entries based on the current app config, the push
 * provider and stored Prefs values. Switch changes write Prefs, change push tags or helper
 * subscriptions, and send local broadcasts and analytics events. Contact entries open email,
 * dialer or in-app web intents, and a quiet-time sub-screen forwards its start and end times to
 * the Urban Airship SDK.
 */
package com.sydania.news.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.sydania.news.R;
import com.sydania.news.App;
import com.sydania.news.analytics.AnalyticsManager;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.identity.UserManager;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.BrandCustomization;
import com.sydania.news.model.config.Customer;
import com.sydania.news.model.config.PushBehavior;
import com.sydania.news.model.config.conditions.ConditionsLocation;
import com.sydania.news.push.ClosingPushHelper;
import com.sydania.news.push.PushManager;
import com.sydania.news.push.PushProvider;
import com.sydania.news.push.SevereWeatherPushHelper;
import com.sydania.news.util.ColorUtils;
import com.sydania.news.util.DebugMenu;
import com.sydania.news.util.DeviceUtils;
import com.sydania.news.util.FeedTestUtils;
import com.sydania.news.util.Prefs;
import com.sydania.news.widget.QuietTimePreference;
import com.urbanairship.UAirship;
import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * <p>Activity hosting preference fragments</p>
 */
public class SettingsActivity extends BaseActivity implements PreferenceFragment.OnPreferenceStartFragmentCallback {

    /**
     * Each entry is a screen's title and fragment class name, and the top entry is the screen
     * currently shown. Going back does not restore the previous fragment instance: a fresh one is
     * built from the stored class name, so its state comes again from resources and Prefs.
     */
    private final Stack<Pair<CharSequence, String>> backStack = new Stack<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The result is used without a null check, so the theme must supply an action bar.
        // Enabling home-as-up routes the arrow to onOptionsItemSelected.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(getString(R.string.frn_settings));

        AppConfig appConfig = AppConfigManager.getInstance().getCurrentConfig();
        final BrandCustomization brandCustomization = appConfig.brandCustomization;
        // Without brand customization, the theme's default colors stay in place.
        if (brandCustomization != null) {
            int backgroundColor = brandCustomization.backgroundColor;
            actionBar.setBackgroundDrawable(new ColorDrawable(backgroundColor));
            // The status bar color and task description calls need Lollipop (API 21) or later, so
            // older devices keep the defaults.
            if (DeviceUtils.isLollipopOrLater()) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // A darkened variant of the brand color sets the status bar apart from the action
                // bar that uses the plain color.
                window.setStatusBarColor(ColorUtils.darken(backgroundColor, 0.8f));
                // With a null label and icon, the activity's own label and icon are kept, and only
                // the recents entry color is set to the brand color.
                ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(null, null, backgroundColor);
                setTaskDescription(taskDescription);
            }
        }

        // The root screen is pushed under the activity title, so the stack now holds one entry and
        // the first back press from here finishes the activity.
        pushFragment(getTitle(), SettingsFragment.class.getName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsManager.INSTANCE.trackSettingsScreen();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back, so it leaves only the current nested screen rather than
        // the whole activity.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Trace with stack [root, quiet time]: the pop removes quiet time, the peek finds root, and
     * root is rebuilt. With stack [root], the pop leaves the stack empty and the activity
     * finishes. The empty check before popping avoids an EmptyStackException on an already empty
     * stack.
     */
    @Override
    public void onBackPressed() {
        if (!backStack.empty()) {
            backStack.pop();
        }

        if (backStack.isEmpty()) {
            supportFinishAfterTransition();
        } else {
            Pair<CharSequence, String> entry = backStack.peek();
            replaceFragment(entry.first, entry.second);
        }
    }

    /**
     * Called when a preference that names a fragment is tapped, such as the quiet-time screen
     * built in bindNotificationPreferences. Returning true tells the framework the activity
     * handled navigation, so it starts nothing itself.
     */
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment preferenceFragment, Preference preference) {
        pushFragment(preference.getTitle(), preference.getFragment());
        return true;
    }

    /**
     * The replace runs before the push, so a class that fails to load throws before any stack
     * entry is added for it.
     */
    private void pushFragment(CharSequence title, String clazzName) {
        replaceFragment(title, clazzName);
        backStack.push(Pair.create(title, clazzName));
    }

    /**
     * The class must be a Fragment with a public no-argument constructor, which is why the nested
     * fragments below are public static. Any reflection or cast failure becomes an
     * IllegalArgumentException naming the class.
     */
    private void replaceFragment(CharSequence title, String clazzName) {
        try {
            final Class<?> clazz = Class.forName(clazzName);
            final Fragment fragment = (Fragment) clazz.newInstance();

            // The fragment fills android.R.id.content, and the transaction is not added to the
            // FragmentManager back stack, so back navigation depends only on backStack.
            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();

            setTitle(title);

        } catch (Exception ex) {
            throw new IllegalArgumentException("Invalid fragment name : " + clazzName);
        }
    }

    /**
     * Root settings screen. Each bind step looks up preferences inflated from frn_settings and
     * adapts them to the current config and push provider.
     */
    public static class SettingsFragment extends PreferenceFragment {

        // Preference key resources mapped to contact info keys of the app config
        private static final Map<Integer, String> contactKeyUrls;
        static {
            Map<Integer, String> map = new HashMap<>();
            map.put(R.string.frn_setting_key_support_call_us, "callUsPhone");
            map.put(R.string.frn_setting_key_support_send_tip, "newsTipEmail");
            map.put(R.string.frn_setting_key_support_share_photo, "sharePhotoEmail");
            map.put(R.string.frn_setting_key_info_about, "aboutUsUrl");
            map.put(R.string.frn_setting_key_info_legal, "privacyPolicyUrl");
            map.put(R.string.frn_setting_key_info_tos, "tosUrl");
            // The static map is shared by every instance, and wrapping it as unmodifiable keeps it
            // from being changed after class load.
            contactKeyUrls = Collections.unmodifiableMap(map);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The bind methods below find preferences by key in this inflated tree, so the
            // inflation must come first or their lookups would return null.
            addPreferencesFromResource(R.layout.frn_settings);

            bindHomepageAlerts();
            bindNotificationPreferences();
            bindFontSizeSetting();
            bindVersionInfo();
            bindContactPreferences();
        }

        private void bindHomepageAlerts() {
            final Activity activity = getActivity();
            PreferenceManager manager = getPreferenceManager();
            // This category holds the homepage alert switches, and it is removed at the end if no
            // switch was added to it.
            PreferenceCategory category = (PreferenceCategory) manager.findPreference(getString(R.string.frn_setting_key_homepage_alerts));
            boolean hasAlerts = false;

            // The severe weather switch is added only when the current config reports a severe
            // weather alert.
            if (AppConfigManager.getInstance().getCurrentConfig().hasSevereWeatherAlert()) {
                hasAlerts = true;
                final SwitchPreference severeWeatherSwitch = new SwitchPreference(activity);
                severeWeatherSwitch.setTitle(getString(R.string.frn_severe_weather_settings));
                // The switch has no key, so its shown state comes from this default read from
                // Prefs (true when never saved), and the listener writes Prefs itself.
                severeWeatherSwitch.setDefaultValue(Prefs.getBoolean("severe_weather_homepage_alerts", true));
                severeWeatherSwitch.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // SwitchPreference delivers a Boolean. Both branches store the new value
                        // under the same Prefs key.
                        final boolean value = (Boolean) newValue;
                        if (value) {
                            Prefs.putBoolean("severe_weather_homepage_alerts", true);
                        } else {
                            Prefs.putBoolean("severe_weather_homepage_alerts", false);
                        }
                        // A local broadcast tells in-app receivers to refresh the weather banner;
                        // it does not leave the process.
                        Intent intent = new Intent("broadcast_update_weather");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        AnalyticsManager.INSTANCE.trackSevereWeatherBannerSubscription(value);
                        // Returning true lets the switch take the new state.
                        return true;
                    }
                });
                category.addPreference(severeWeatherSwitch);
            }
            // The closings switch is gated on the config's severeWeatherSeen flag and follows the
            // same pattern as the weather switch, using its own Prefs key, broadcast action and
            // analytics call.
            if (AppConfigManager.getInstance().getCurrentConfig().severeWeatherSeen) {
                hasAlerts = true;
                final SwitchPreference closingsSwitch = new SwitchPreference(activity);
                closingsSwitch.setTitle(getString(R.string.frn_closings_settings));
                closingsSwitch.setDefaultValue(Prefs.getBoolean("closings_homepage_alerts", true));
                closingsSwitch.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        final boolean value = (Boolean) newValue;
                        if (value) {
                            Prefs.putBoolean("closings_homepage_alerts", true);
                        } else {
                            Prefs.putBoolean("closings_homepage_alerts", false);
                        }
                        Intent intent = new Intent("broadcast_update_closings");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        AnalyticsManager.INSTANCE.trackAlertsBannerSubscription(value);
                        return true;
                    }
                });
                category.addPreference(closingsSwitch);
            }

            // Trace: with neither config condition true, hasAlerts stays false and the category is
            // removed, so no empty header is shown.
            if (!hasAlerts) {
                getPreferenceScreen().removePreference(category);
            }
        }

        private void bindFontSizeSetting() {
            Preference fontSizePref = findPreference(getString(R.string.setting_key_font_size));
            // The click is always reported as handled by returning true; the font setting itself
            // stores nothing here.
            fontSizePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Font size is changed in the system accessibility settings
                    startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
                    AnalyticsManager.INSTANCE.trackFontSettingsScreen();
                    return true;
                }
            });
        }

        /**
         * Enables or disables each support and info link depending on whether the config has a
         * value for it. Debug-only entries are added when a resource flag allows them.
         */
        private void bindContactPreferences() {
            final Activity activity = getActivity();
            final AppConfig appConfig = AppConfigManager.getInstance().getCurrentConfig();

            // Support/Info links
            for (Map.Entry<Integer, String> keyUrl : contactKeyUrls.entrySet()) {
                // The map key is a string resource id, which resolves to the preference key used
                // in frn_settings.
                final String key = getString(keyUrl.getKey());
                // The map value names the contact info field in the config. A null or empty result
                // disables the entry, leaving it visible but not clickable.
                String value = appConfig.getContactInfo(keyUrl.getValue());

                // Every key in contactKeyUrls must exist in frn_settings, because the result is
                // used without a null check.
                Preference pref = findPreference(key);
                if (TextUtils.isEmpty(value)) {
                    pref.setEnabled(false);
                } else {
                    pref.setEnabled(true);
                    // The title is passed as a plain string so WebActivity can show it for URL
                    // values.
                    pref.setOnPreferenceClickListener(new ContactClickListener(pref.getTitle().toString(), value));
                }
            }

            // Report bug
            Preference bugReportPref = findPreference(getString(R.string.frn_setting_key_support_report_bug));
            // Bug report is handled apart from the map because its listener builds a prefilled
            // message instead of acting on the value directly.
            String value = appConfig.getContactInfo("bugReportEmail");

            if (TextUtils.isEmpty(value)) {
                bugReportPref.setEnabled(false);
            } else {
                bugReportPref.setEnabled(true);
                bugReportPref.setOnPreferenceClickListener(new BugReportClickListener(value));
            }

            // The debug entries are appended to the info category after the contact links, and
            // only when the enable_debug_features boolean resource is true.
            if (getResources().getBoolean(R.bool.enable_debug_features)) {
                final PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.frn_setting_key_info));
                category.addPreference(DebugMenu.createUserIdPreference(activity));
                category.addPreference(DebugMenu.createAffiliatePreference(activity));
                category.addPreference(DebugMenu.createCrashPreference(activity));
                category.addPreference(DebugMenu.createPushChannelPreference(activity));
                category.addPreference(FeedTestUtils.createTestFeedPreference(activity));
            }
        }

        private void bindVersionInfo() {
            Context context = getActivity();
            PreferenceManager prefManager = getPreferenceManager();
            Preference appVerPref = prefManager.findPreference(getString(R.string.frn_setting_key_info_app_version));
            try {
                // Flags 0 requests only the basic package info, which already holds versionName
                // and versionCode.
                PackageInfo appInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // Example: versionName "2.1" with versionCode 42 shows as "2.1 (42)".
                appVerPref.setSummary(String.format("%s (%d)", appInfo.versionName, appInfo.versionCode));
            } catch (PackageManager.NameNotFoundException ignored) {
                // The summary is left unset
            }

            Preference franklyVerPref = prefManager.findPreference(getString(R.string.frn_setting_key_info_frankly_version));
            // The framework version uses the same "name (code)" format, but both parts come from
            // string resources rather than the package manager.
            franklyVerPref.setSummary(String.format("%s (%s)", context.getString(R.string.framework_version), context.getString(R.string.frn_version_code)));
        }

        /**
         * Builds the notification category from the push provider and config. It adds a master
         * switch listener, one switch per push topic, and a quiet-time entry, or removes the
         * category when there is no provider.
         */
        private void bindNotificationPreferences() {
            final Activity activity = getActivity();
            PreferenceManager manager = getPreferenceManager();
            PreferenceCategory category = (PreferenceCategory) manager.findPreference(getString(R.string.frn_setting_key_notifications));
            final PushManager pushManager = PushManager.getInstance(activity);
            final PushProvider provider = pushManager.getProvider();

            // With a null provider, the whole category is removed from the root screen in the else
            // branch.
            if (provider != null) {
                category.setEnabled(true);

                // Enable Notifications
                Preference enableSwitch = category.findPreference(getString(R.string.setting_key_enable_notification));
                // The master switch is keyed, so the framework persists it. Topic switches and the
                // quiet-time entry depend on this key and are greyed out while it is off.
                enableSwitch.setOnPreferenceChangeListener((p1, newValue) -> applyPushToggle(pushManager, p1, newValue));

                // Topic switches are built only when the provider reports sound enabled. The
                // quiet-time entry below is gated separately on vibration.
                if (provider.isSoundEnabled()) {
                    // The provider's current tags give the initial state of ordinary topic
                    // switches.
                    final Set<String> activeTags = provider.getTags();

                    final String enableKey = getString(R.string.setting_key_enable_notification);
                    // The config's content topics form the base list, and the closings and severe
                    // weather entries are appended to it below.
                    final List<PushBehavior.PushSegmentationTag> titleTags = AppConfigManager.getInstance().getAllContentItems();

                    // The chosen organizations are stored comma separated. For example, "12,34"
                    // splits into ["12", "34"], and each part becomes its own tag when closings
                    // are toggled. When the string is empty, no closings entry is added, so split
                    // is never used.
                    final String orgs = Prefs.getString("checked_organization", "");
                    final String[] split = orgs.split(",");

                    final AppConfig appConfig = AppConfigManager.getInstance().getCurrentConfig();
                    String closings = getString(R.string.frn_closings);

                    // A closings entry needs at least one chosen organization and a closings tag
                    // in the push behavior. Its null tag marks it apart from content topics in the
                    // default check below.
                    if (!TextUtils.isEmpty(orgs) && appConfig.pushBehavior != null && appConfig.pushBehavior.hasClosingsTag()) {
                        PushBehavior.PushSegmentationTag tag = new PushBehavior.PushSegmentationTag();
                        tag.title = closings;
                        tag.tag = null;
                        titleTags.add(tag);
                    }

                    String severeWeather = getString(R.string.frn_severe_weather);
                    final ConditionsLocation selectedLocation = appConfig.getSelectedLocation();
                    // A severe weather entry needs weather enabled, a selected location with a
                    // non-empty postal code, and a severe weather tag in the push behavior. The
                    // postal code becomes its tag.
                    if (appConfig.hasWeather() && selectedLocation != null) {
                        final String postalCode = selectedLocation.postalCode;

                        if (!TextUtils.isEmpty(postalCode) && appConfig.pushBehavior != null && appConfig.pushBehavior.hasSevereWeatherTag()) {
                            PushBehavior.PushSegmentationTag tag = new PushBehavior.PushSegmentationTag();
                            tag.title = severeWeather;
                            tag.tag = postalCode;
                            titleTags.add(tag);
                        }
                    }

                    // Title and tag are copied into finals so the listener below can capture them
                    // for this entry.
                    for (PushBehavior.PushSegmentationTag entry : titleTags) {
                        final String title = entry.title;
                        final String tag = entry.tag;
                        final SwitchPreference notificationSwitch = new SwitchPreference(activity);
                        notificationSwitch.setTitle(title);
                        // Entries are matched by title, ignoring case, against the localized
                        // closings and severe weather strings. Closings and severe weather read
                        // their own Prefs flags (default true), and any other topic is on only if
                        // its tag is already active.
                        if (StringUtils.equalsIgnoreCase(title, closings) && tag == null) {
                            notificationSwitch.setDefaultValue(Prefs.getBoolean("closing_push_notification_enabled", true));
                        } else if (StringUtils.equalsIgnoreCase(title, severeWeather)) {
                            notificationSwitch.setDefaultValue(Prefs.getBoolean("severe_weather_push_notification_enabled", true));
                        } else {
                            notificationSwitch.setDefaultValue(activeTags.contains(tag));
                        }

                        notificationSwitch.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                            @Override
                            public boolean onPreferenceChange(Preference preference, Object newValue) {
                                // Turning a switch on takes one of three paths: closings goes
                                // through ClosingPushHelper, severe weather through
                                // SevereWeatherPushHelper, and any other topic adds its tag
                                // directly.
                                final boolean value = (Boolean) newValue;
                                if (value) {
                                    if (StringUtils.equalsIgnoreCase(title, closings)) {
                                        // The whole comma-joined organization string is passed as
                                        // one list element. On success, the Prefs flag,
                                        // per-organization tags and analytics are written, while
                                        // onSubscribeFailed does nothing, so none of them change
                                        // on failure.
                                        ClosingPushHelper.subscribe(Collections.singletonList(orgs), new ClosingPushHelper.ClosingPushListener() {
                                            @Override
                                            public void onSubscribed() {
                                                Prefs.putBoolean("closing_push_notification_enabled", true);
                                                for (final String partOrg : split) {
                                                    provider.addTag(partOrg);
                                                }
                                                AnalyticsManager.INSTANCE.trackNotificationsSubscription(true);
                                            }

                                            @Override
                                            public void onSubscribeFailed() {
                                            }
                                        });
                                    } else if (StringUtils.equalsIgnoreCase(title, severeWeather)) {
                                        Prefs.putBoolean("severe_weather_push_notification_enabled", true);
                                        // Unlike closings, the severe weather path writes its
                                        // Prefs flag and analytics right away, without waiting for
                                        // a callback.
                                        SevereWeatherPushHelper.subscribeForLocation();
                                        AnalyticsManager.INSTANCE.trackSevereWeatherNotificationsSubscription(true);
                                    } else {
                                        provider.addTag(tag);
                                    }
                                } else {
                                    if (StringUtils.equalsIgnoreCase(title, closings)) {
                                        // Turning closings off calls subscribeAll. Only its
                                        // success callback clears the Prefs flag and removes each
                                        // organization tag.
                                        ClosingPushHelper.subscribeAll(new ClosingPushHelper.ClosingPushListener() {
                                            @Override
                                            public void onSubscribed() {
                                                Prefs.putBoolean("closing_push_notification_enabled", false);
                                                for (final String partOrg : split) {
                                                    provider.removeTag(partOrg);
                                                }
                                                AnalyticsManager.INSTANCE.trackNotificationsSubscription(false);
                                            }

                                            @Override
                                            public void onSubscribeFailed() {
                                            }
                                        });
                                    } else if (StringUtils.equalsIgnoreCase(title, severeWeather)) {
                                        Prefs.putBoolean("severe_weather_push_notification_enabled", false);
                                        SevereWeatherPushHelper.unsubscribe(true);
                                        AnalyticsManager.INSTANCE.trackSevereWeatherNotificationsSubscription(false);
                                    } else {
                                        provider.removeTag(tag);
                                    }
                                }

                                // The switch always accepts the change, even though the closings
                                // outcome is only known later in its callback.
                                return true;
                            }
                        });

                        category.addPreference(notificationSwitch);
                        // Each topic switch depends on the master notifications key, so it is
                        // disabled while notifications are off.
                        notificationSwitch.setDependency(enableKey);
                    }
                }

                if (provider.isVibrationEnabled()) {
                    // Tapping this screen entry reaches onPreferenceStartFragment, which pushes
                    // QuietTimeFragment through the activity's own stack.
                    PreferenceScreen preference = manager.createPreferenceScreen(activity);
                    preference.setTitle(getString(R.string.frn_quiet_time_title));
                    preference.setDependency(getString(R.string.setting_key_enable_notification));
                    // Building a throwaway instance yields the same name as
                    // QuietTimeFragment.class.getName().
                    preference.setFragment(new QuietTimeFragment().getClass().getName());
                    category.addPreference(preference);
                }
            } else {
                // The root screen is looked up by its key so the notification category can be
                // removed from it.
                PreferenceScreen screen = (PreferenceScreen) findPreference(getResources().getString(R.string.frn_setting_key_preference_screen));
                screen.removePreference(category);
            }
        }

        /**
         * Passes the new master switch state to PushManager and returns true, so the switch
         * persists the value under its key.
         */
        private static boolean applyPushToggle(PushManager pushManager, Preference p1, Object newValue) {
            pushManager.setEnabled((Boolean) newValue);
            return true;
        }

        private class BugReportClickListener implements OnPreferenceClickListener {

            private final String email;

            public BugReportClickListener(String email) {
                this.email = email;
            }

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The configured value must match the email pattern; otherwise the click returns
                // false and nothing opens.
                if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    final Context context = getActivity();

                    // Edge case, but the device might not support email
                    final Intent intent = new Intent(Intent.ACTION_SENDTO);
                    // A mailto data URI with ACTION_SENDTO limits the handlers to email apps.
                    intent.setData(Uri.parse("mailto:" + email));
                    String title = getString(R.string.frn_message_bug_report, DeviceUtils.getAppLabel());
                    intent.putExtra(Intent.EXTRA_SUBJECT, title);

                    // The user lookup runs off the main thread because getUser can fail with an
                    // IOException, which suggests I/O. The chooser opens in onPostExecute either
                    // way, with a body only when a user id was found.
                    new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... voids) {
                            UserManager userManager = UserManager.getInstance(context);
                            try {
                                // The user's URL serves as the user id in the report. An
                                // IOException yields null, so the report is sent without a body.
                                return userManager.getUser().getUrl();
                            } catch (IOException ex) {
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(String userId) {
                            if (!TextUtils.isEmpty(userId)) {
                                String pushChannelId = "";
                                // The push channel id stays empty when no push provider is set.
                                PushProvider pushProvider = PushManager.getInstance(context).getProvider();
                                if (pushProvider != null) {
                                    pushChannelId = pushProvider.getChannelId();
                                }

                                final Customer customer = AppConfigManager.getInstance().getCurrentConfig().customer;
                                // The team name falls back to the app label when the config has no
                                // customer.
                                String teamName = customer != null ? customer.name : DeviceUtils.getAppLabel();

                                // The argument order must match the placeholders in
                                // frn_report_bug_body.
                                final String message = getString(R.string.frn_report_bug_body,
                                        userId,
                                        teamName,
                                        DeviceUtils.getAppVersionName(),
                                        DeviceUtils.getFrameworkVersion(),
                                        DeviceUtils.getDeviceModel(),
                                        DeviceUtils.getOsVersion(),
                                        pushChannelId);
                                intent.putExtra(Intent.EXTRA_TEXT, message);
                            }

                            try {
                                startActivity(Intent.createChooser(intent, getString(R.string.frn_send_email)));
                            } catch (ActivityNotFoundException ex) {
                                // Shown when no app can handle the chooser intent.
                                Toast.makeText(context, getString(R.string.frn_error_no_email_client), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.execute();

                    // The click is reported handled at once, and the email app opens later once
                    // the background lookup completes.
                    return true;
                }

                return false;
            }
        }

        private class ContactClickListener implements OnPreferenceClickListener {

            private final String title;
            private final String value;

            private ContactClickListener(String title, String value) {
                this.title = title;
                this.value = value;
            }

            @Override
            public boolean onPreferenceClick(Preference preference) {
                final Activity activity = getActivity();

                // The first pattern that matches decides the action, checked in order: email, then
                // web URL, then phone.
                if (Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
                    final Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:" + value));
                    // The preference title becomes the email subject.
                    intent.putExtra(Intent.EXTRA_SUBJECT, preference.getTitle());

                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(activity, getString(R.string.frn_error_no_email_client), Toast.LENGTH_SHORT).show();
                    }

                } else if (Patterns.WEB_URL.matcher(value).matches()) {
                    // URLs open inside the app in WebActivity, titled with the entry's title.
                    startActivity(WebActivity.createIntent(activity, title, value, false));

                } else if (Patterns.PHONE.matcher(value).matches()) {
                    try {
                        // ACTION_DIAL only opens the dialer with the number filled in, so no call
                        // permission is needed.
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", value, null)));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(activity, R.string.frn_error_message_unable_to_call, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // Value is neither an email address, a URL nor a phone number
                    return false;
                }

                return true;
            }
        }
    }

    /**
     * Sub-screen inflated from frn_settings_caption, with an analytics event each time it starts.
     */
    public static class CaptionFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.layout.frn_settings_caption);
        }

        @Override
        public void onStart() {
            super.onStart();
            AnalyticsManager.INSTANCE.trackVideoCaptionSelectorScreen();
        }
    }

    public static class QuietTimeFragment extends PreferenceFragment {

        /**
         * Both keys are resolved once at class load through the application context, so
         * App.getAppContext() must be ready before this class is first used. They must match the
         * from and to preference keys, because Prefs is read with them below.
         */
        private static final String quietTimeFromKey = App.getAppContext().getResources()
                .getString(R.string.frn_setting_key_quiet_time_from);
        private static final String quietTimeToKey = App.getAppContext().getResources()
                .getString(R.string.frn_setting_key_quiet_time_to);

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.layout.frn_settings_quiet_time);

            // Turning quiet time on first re-sends the stored start and end times, falling back to
            // defaults, and then passes the on or off state to the SDK.
            findPreference(getString(R.string.frn_setting_key_enable_quiet_time)).setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    final boolean value = (boolean) newValue;
                    if (value) {
                        long from = Prefs.getLong(quietTimeFromKey, QuietTimePreference.getDefaultStart());
                        long to = Prefs.getLong(quietTimeToKey, QuietTimePreference.getDefaultEnd());
                        saveQuietTime(from, to);
                    }
                    // Both SDK calls run only when UAirship.j() returns true; otherwise the change
                    // is accepted with no SDK effect.
                    if (UAirship.j()) {
                        UAirship.a().p().d(value);
                    }

                    return true;
                }
            });

            QuietTimePreference quietTimeFrom = (QuietTimePreference) findPreference(getString(R.string.frn_setting_key_quiet_time_from));
            // The picker is initialized from its stored value, or from the default start when none
            // is saved.
            quietTimeFrom.restoreQuietTime(QuietTimePreference.getDefaultStart());
            quietTimeFrom.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    long newMillis = (long) newValue;
                    // The other end of the range is read from Prefs and falls back to the default
                    // end when unset.
                    long toMillis = Prefs.getLong(quietTimeToKey, QuietTimePreference.getDefaultEnd());

                    // A start equal to the stored end would leave an empty quiet period, so it is
                    // refused with a toast. Returning false keeps the previous value.
                    if (newMillis == toMillis) {
                        Toast.makeText(App.getAppContext(), getString(R.string.frn_alert_quiet_time),
                                Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    saveQuietTime(newMillis, toMillis);
                    return true;
                }
            });

            QuietTimePreference quietTimeTo = (QuietTimePreference) findPreference(getString(R.string.frn_setting_key_quiet_time_to));
            quietTimeTo.restoreQuietTime(QuietTimePreference.getDefaultEnd());
            quietTimeTo.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    long newMillis = (long) newValue;
                    // Mirrors the start check: an end equal to the stored start is refused, and
                    // the old end stays.
                    long fromMillis = Prefs.getLong(quietTimeFromKey, QuietTimePreference.getDefaultStart());
                    if (newMillis == fromMillis) {
                        Toast.makeText(App.getAppContext(), getString(R.string.frn_alert_quiet_time),
                                Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    saveQuietTime(fromMillis, newMillis);
                    return true;
                }
            });
        }

        @Override
        public void onStart() {
            super.onStart();
            AnalyticsManager.INSTANCE.trackQuietTimeSettingsScreen();
        }

        /**
         * Converts both millisecond values to Dates and sends them to the SDK, only when the
         * UAirship.j() check passes. Nothing is written to Prefs here.
         */
        private void saveQuietTime(long from, long to) {
            if (UAirship.j()) {
                UAirship.a().p().a(new Date(from), new Date(to));
            }
        }
    }
}
