/*
 * Hooks the app into HockeyApp crash reporting and metrics, but only when a HockeyApp id is
 * configured. register builds the listener, registers it with CrashManager and MetricsManager,
 * then starts a background task that fetches the user from UserManager and stores its URL as the
 * crash contact. Each crash report carries a dump of the device log as its description. Failed
 * fetches start new tasks until a static attempt counter reaches five.
 */
package com.sydania.news.crash;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.sydania.news.R;
import com.sydania.news.App;
import com.sydania.news.identity.UserManager;
import com.sydania.news.model.Link;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import net.hockeyapp.android.Constants;
import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.metrics.MetricsManager;

public class LogcatCrashListener extends CrashManagerListener {
    /**
     * Attempts made by every UserFetchTask in the process. It is static and never reset, so there
     * are at most five attempts in total, even if register runs more than once.
     */
    private static int count;
    private String userName;
    private Context context;

    public LogcatCrashListener(Context context) {
        this.context = context;
    }

    // Returns the current logcat output
    @Override
    public String getDescription() {
        String LINE_SEPARATOR = System.getProperty("line.separator");
        try {
            // The -d flag dumps the buffered log and exits, so the read loop ends at end of
            // stream. -vtime puts a timestamp at the start of each line.
            Process process = Runtime.getRuntime().exec("logcat -d -vtime");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
                builder.append(LINE_SEPARATOR);
            }

            return builder.toString();
        } catch (IOException ex) {
            // A failed exec or read sends an empty description rather than failing the report.
            return "";
        }
    }

    public static void register(Context context) {
        String hockeyAppId = context.getString(R.string.hockey_app_id);
        if (!TextUtils.isEmpty(hockeyAppId)) {
            LogcatCrashListener listener = new LogcatCrashListener(context);
            CrashManager.register(context, hockeyAppId, listener);
            MetricsManager.register((App) App.getAppContext(), hockeyAppId);
            String version = context.getString(R.string.frn_version_code);
            // An empty version code leaves Constants.APP_VERSION as it was.
            if (!TextUtils.isEmpty(version)) {
                Constants.APP_VERSION = version;
            }

            // The user lookup runs off the main thread. Until it succeeds, getContact() reports "Unknown".
            new UserFetchTask(listener).execute();
        }
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String getContact() {
        return userName != null ? userName : "Unknown";
    }

    /**
     * Returning true lets CrashManager send stored crash reports without asking the user first.
     */
    @Override
    public boolean shouldAutoUploadCrashes() {
        return true;
    }

    private static class UserFetchTask extends AsyncTask<Void, Void, Link> {
        private final String tag = getClass().getSimpleName();
        private final LogcatCrashListener owner;

        private UserFetchTask(LogcatCrashListener owner) {
            this.owner = owner;
        }

        @Override
        protected Link doInBackground(Void... params) {
            UserManager userManager = UserManager.getInstance(owner.context);

            try {
                // The counter goes up before the call, so a throwing attempt still counts.
                // Attempts one to five leave count at 1 to 5. After the fifth failure count is 5,
                // and onPostExecute starts no new task.
                LogcatCrashListener.count++;
                return userManager.getUser();
            } catch (Exception ex) {
                Log.e(tag, "Failed to get User", ex);
                try {// Delay before a possible retry
                    Thread.sleep(1000);
                } catch (InterruptedException exception) {
                }

                return null;
            }
        }

        @Override
        protected void onPostExecute(Link user) {
            super.onPostExecute(user);

            // Null comes from the catch above or from getUser itself returning null, and either
            // case leads to a retry.
            if (user == null) {
                if (LogcatCrashListener.count < 5) {// Retry until five attempts have been made
                    new UserFetchTask(owner).execute();
                }
            } else {
                // The contact stored is the URL of the returned Link.
                owner.setUserName(user.getUrl());
            }
        }
    }
}
