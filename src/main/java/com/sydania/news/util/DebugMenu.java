/*
 * Builds Preference rows for a debug settings screen, each opening a dialog when clicked. The
 * dialogs show the push channel id with a copy button, the server user id, the affiliate host, or
 * a prompt that crashes the app. The user id comes from UserManager.getUser, which may block on
 * the network, so it runs in an AsyncTask that shows a progress dialog first and the result dialog
 * afterwards.
 */
package com.sydania.news.util;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.sydania.news.R;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.identity.UserManager;
import com.sydania.news.network.AffiliateHosts;
import com.sydania.news.push.PushManager;
import com.sydania.news.push.PushProvider;

import java.io.IOException;

public class DebugMenu {
    /**
     * Here and in the other dialog helpers, context must be able to show dialogs, such as an
     * Activity.
     */
    private static void showPushChannelIdDialog(final Context context) {
        PushManager pushManager = PushManager.getInstance(context);
        PushProvider pushProvider = pushManager.getProvider();
        // A missing provider is treated like an empty id; both give the failure title with an
        // empty message.
        final String pushChannelId = pushProvider != null ? pushProvider.getChannelId() : "";

        final String title;
        final String message;
        if (TextUtils.isEmpty(pushChannelId)) {
            title = context.getString(R.string.failed_retrieving_push_channel_id);
            message = "";
        } else {
            title = context.getString(R.string.retrieved_push_channel_id);
            message = pushChannelId;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.copy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Copies message, which is empty in the failure case, so Copy then puts an
                        // empty string on the clipboard.
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText(context.getResources().getString(R.string.copied_text), message);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(context, R.string.copied_text, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static void fetchUserId(Context context) {
        new UserIdTask(context).execute();
    }

    // retrieve user id
    private static class UserIdTask extends AsyncTask<Void, Void, String> {
        /**
         * Kept until onPostExecute, because both the progress dialog and the result dialog are
         * shown from it.
         */
        private final Context context;

        public UserIdTask(Context context) {
            this.context = context;
        }

        private final String tag = this.getClass().getSimpleName();

        /**
         * Set only in doInBackground when getUser throws, and read afterwards in onPostExecute on
         * the main thread to explain the failure.
         */
        private Exception exception = null;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(context, null, context.getString(R.string.retrieved_user_id));
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs on a worker thread. The first call may block on the identify request, and later
            // calls return the cached user.
            UserManager userManager = UserManager.getInstance(context);
            try {
                return userManager.getUser().getUrl();
            } catch (IOException e) {
                Log.d(tag, "Failed to get user", e);
                this.exception = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(String userId) {
            super.onPostExecute(userId);

            progressDialog.dismiss();

            String title, message;
            // A null userId covers both a caught IOException and getUrl returning null. In the
            // second case exception is null and the message reads "null".
            if (userId == null) {
                title = context.getString(R.string.failed_retrieving_user_id);
                message = String.valueOf(exception);
            } else {
                title = context.getString(R.string.retrieved_user_id);
                message = userId;
            }
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * Returning true from the click listener marks the click as handled; the other create methods
     * follow the same pattern.
     */
    public static Preference createUserIdPreference(final Context context) {
        Preference preference = new Preference(context);
        preference.setTitle(R.string.debug_user_id);
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                fetchUserId(context);
                return true;
            }
        });
        return preference;
    }

    public static Preference createPushChannelPreference(final Context context) {
        Preference preference = new Preference(context);
        preference.setTitle(R.string.debug_push_channel_id);
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showPushChannelIdDialog(context);
                return true;
            }
        });
        return preference;
    }

    private static void showAffiliateIdDialog(Context context) {
        // String.valueOf shows the text "null" when no affiliate host is set.
        String affiliateId = AffiliateHosts.getAffiliateHost();
        new AlertDialog.Builder(context)
                .setTitle(R.string.affiliate_id)
                .setMessage(String.valueOf(affiliateId))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static Preference createAffiliatePreference(final Context context) {
        Preference preference = new Preference(context);
        preference.setTitle(R.string.debug_affiliate_id);
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showAffiliateIdDialog(context);
                return true;
            }
        });
        return preference;
    }

    private static void showCrashDialog(final Context context) {
        final EditText editText = new EditText(context);
        editText.setHint(R.string.crash_message);

        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive Crash button throws. The exception, which carries the typed
                // text as its message, escapes the click handler on the main thread and ends the
                // process.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        throw new RuntimeException(editText.getText().toString());
                    default:
                        break;
                }
            }
        };

        new AlertDialog.Builder(context)
                .setTitle(R.string.manual_crash)
                .setView(editText)
                .setCancelable(true)
                .setPositiveButton(R.string.crash, okListener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static Preference createCrashPreference(final Context context) {
        Preference preference = new Preference(context);
        preference.setTitle(R.string.debug_crash);
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showCrashDialog(context);
                return true;
            }
        });
        return preference;
    }
}
