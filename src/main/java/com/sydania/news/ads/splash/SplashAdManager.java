/*
 * Decides at each launch or return to the foreground whether to show a sponsorship splash image or
 * a Verve network splash ad, and tells the caller when that splash may be dismissed. A sponsorship
 * in the Advertising config takes precedence. Its image is downloaded into app-private storage
 * with an e-tag conditional request and is shown only once the file exists and the trigger
 * matches. Otherwise a Verve ad is requested when the trigger and time gates allow. showSplashAd
 * and the Verve callbacks record the chosen type and timestamps in instance fields that
 * canDismissSplash reads and then clears, while show times persist in Prefs so the spacing between
 * ads survives restarts.
 */
package com.sydania.news.ads.splash;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.sydania.news.App;
import com.sydania.news.ads.AdSelector;
import com.sydania.news.analytics.AnalyticsManager;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.network.clients.ServerClients;
import com.sydania.news.network.services.AffiliateService;
import com.sydania.news.util.Prefs;
import com.squareup.okhttp.ResponseBody;
import com.garrotor.advert.AdRequest;
import com.garrotor.advert.Category;
import com.garrotor.advert.SplashAd;
import com.garrotor.advert.SplashAdListener;

import retrofit.Response;
import retrofit.Retrofit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

/**
 * This class will manage logic for choosing which splash ad to show.
 * <br> Currently there are two types of splash ads, verve ad and sponsorship ad.
 */
public class SplashAdManager {
    /**
     * UNKNOWN means no splash is being shown; showSplashAd also returns it when a sponsorship or
     * Verve attempt is rejected, because the rejecting path calls resetState.
     */
    public enum SplashAdType { UNKNOWN, SPONSORSHIP, VERVE };

    private static final String TAG = "SplashAdManager";

    /**
     * Prefs key for the wall-clock millisecond time of the last sponsorship presentation, read by
     * isSponsorshipDue.
     */
    private static final String SPONSORSHIP_AD_PRESENTATION_TIME = "sponsorship_ad_presentation_time";
    /**
     * Prefs key for the e-tag of the stored sponsorship image, sent with each download so an
     * unchanged image is answered with 304.
     */
    private static final String SPONSORSHIP_AD_ASSET_E_TAG = "sponsorship_ad_asset_e_tag";
    /**
     * File name in the app's private files directory; the existence of this file is what makes the
     * sponsorship ready to show.
     */
    private static final String LOCAL_SPONSORSHIP_ASSET_FILE_NAME = "downloaded_sponsorship_asset.png";

    private static SplashAdManager instance;
    private Advertising advertising;
    private SplashAdType currentAdType;

    /**
     * These flags and times are shared between the show methods, the Verve listener callbacks and
     * canDismissSplash, and resetState clears them together.
     */
    private boolean verveAdReady;
    private boolean verveAdFailed;
    private long verveLoadStartTime;
    private long verveLoadDuration;
    /**
     * Time the current splash became visible, and 0 after a reset; canDismissSplash measures the
     * show duration from it.
     */
    private long lastPresentedTime;

    /** Private constructor. */
    private SplashAdManager(Advertising advertising){
        verveAdReady = false;
        verveAdFailed = false;
        currentAdType = SplashAdType.UNKNOWN;
        this.advertising = advertising;
    }

    /**
     * Gets the instance of this class.
     * @param advertising The <code>Advertising</code> instance contains all the information of splash ads.
     */
    synchronized public static SplashAdManager getInstance(Advertising advertising) {
        // Only the first call's Advertising is kept; later calls return the existing instance and
        // ignore their argument.
        if (instance == null) {
            instance = new SplashAdManager(advertising);
        }

        return instance;
    }

    /**
     * Try to show a splash ad of type specified by the status of coming from cold-launch or from foreground.
     * @param activity The activity tries to show the splash ad.
     * @param isComeFromColdLaunch Flag indicates whether app is launching from the cold-launch or from foreground. True
     *                             for coming from a cold-launch, false is for coming from foreground.
     * @return The type of ad selected to show : UNKNOWN / SPONSORSHIP / VERVE
     */
    public SplashAdType showSplashAd(final Activity activity, final boolean isComeFromColdLaunch){
        // Cleared first so a type left over from an earlier call cannot leak into this result.
        currentAdType = SplashAdType.UNKNOWN;

        Advertising.LaunchSponsorship sponsorship = advertising.launchSponsorship;
        // A configured sponsorship always wins: while one exists no Verve ad is tried, even when
        // the sponsorship cannot be shown now.
        if (sponsorship != null) {
            final boolean assetDownloaded = hasSponsorshipAssetFile();
            final boolean isRightTrigger = isComeFromColdLaunch ?
                    sponsorship.triggerEvents.contains(Advertising.LaunchSponsorship.coldLaunchTrigger) :
                    sponsorship.triggerEvents.contains(Advertising.LaunchSponsorship.foregroundTrigger);

            // Three outcomes. If the file is ready and the trigger matches, the sponsorship is
            // shown. If the file is missing, a background download starts and nothing is shown
            // this time. If the file is ready but the trigger is wrong, nothing happens and
            // UNKNOWN is returned.
            if (assetDownloaded && isRightTrigger) {
                currentAdType = SplashAdType.SPONSORSHIP;
                showSponsorshipAd();
            } else if (!assetDownloaded){
                final String assetUrl = pickAssetUrl(sponsorship.image.sources);
                downloadSponsorshipAsset(assetUrl);
            }
        } else if (advertising.splashAd != null){
            // Set before showVerveAd because that method resets the type to UNKNOWN when its gates
            // fail, and that reset value is then what this method returns.
            currentAdType = SplashAdType.VERVE;
            showVerveAd(activity, isComeFromColdLaunch);
        }

        return currentAdType;
    }

    /**
     * Check if we can dismiss the splash that is currently shown to the user.
     * @param isOnResume Flag indicates whether the verve ad is able to be updated to foreground state.
     * @return <code>true</code> if we can dismiss, otherwise <code>false</code>.
     */
    public boolean canDismissSplash(final boolean isOnResume) {
        // When no splash type is set the answer stays true, so polling with nothing shown always
        // dismisses.
        boolean dismiss = true;
        if (currentAdType == SplashAdType.VERVE) {
            verveLoadDuration = System.currentTimeMillis() - verveLoadStartTime;
            long timeSinceLastPresented = System.currentTimeMillis() - lastPresentedTime;
            // Dismiss if verve ad is expired.
            final boolean isVerveAdExpired = verveAdReady && timeSinceLastPresented > advertising.splashAd.showDuration + 200;
            // Dismiss if verve ad was requested but not loaded yet, and the loading time has exceeded 3 seconds
            final boolean isVerveLoadTimedOut = !verveAdReady && isOnResume && verveLoadDuration > 3000;

            // Worked example with showDuration 5000: an ad presented at time T counts as expired
            // from T+5201. A request still unanswered after 3000 ms times out only when isOnResume
            // is true. An onAdFailed callback dismisses on the next poll.
            if ( verveAdFailed || isVerveLoadTimedOut || isVerveAdExpired) {
                dismiss = true;
            } else {
                dismiss = false;
            }
        } else if (currentAdType == SplashAdType.SPONSORSHIP){
            long timeSinceLastPresented = System.currentTimeMillis() - lastPresentedTime;
            // A sponsorship dismisses strictly after showDuration milliseconds have passed since
            // recordSponsorshipPresentation stored lastPresentedTime.
            dismiss = timeSinceLastPresented > advertising.launchSponsorship.showDuration;
        }

        if (dismiss) {
            // Every dismissal returns the manager to UNKNOWN, so the next showSplashAd starts from
            // clean state.
            resetState();
        }

        return dismiss;
    }

    /**
     * Clears the per-splash state; it leaves verveLoadDuration and the times persisted in Prefs
     * untouched.
     */
    private void resetState() {
        verveAdReady = false;
        lastPresentedTime = 0;
        verveLoadStartTime = 0;
        verveAdFailed = false;
        currentAdType = SplashAdType.UNKNOWN;
    }

    /**
     * Returns true once the gates pass, even if loadVerveAd then finds no ad group and sends
     * nothing; showSplashAd ignores the result.
     */
    private boolean showVerveAd(final Activity activity, final boolean isComeFromColdLaunch) {
        if (canShowVerveAd(isComeFromColdLaunch)) {
            loadVerveAd(activity, isComeFromColdLaunch);
            return true;
        } else {
            Log.i(TAG, "Can't display verve splash ad. Condition didn't meet");
            resetState();
            return false;
        }
    }

    /**
     * Three gates must all pass. The config must report a splash or sponsorship, and the trigger
     * string, compared ignoring case, must match this launch kind or be
     * cold-launch-and-foreground. Enough time must also have passed since the last Verve show.
     */
    private boolean canShowVerveAd(boolean isComeFromColdLaunch) {
        final Advertising.SplashAd splashAdSetting = advertising.splashAd;
        final String triggerEvent = splashAdSetting.triggerEvent;
        final int minTimeBetweenAds = splashAdSetting.minTimeBetweenAds;
        final int maxTimeBetweenAds = splashAdSetting.maxTimeBetweenAds;
        final long lastSplashTime = Prefs.getPrefs().getLong("TIME_OF_LAST_SPLASH_AD", 0);
        final long period = System.currentTimeMillis() - lastSplashTime;

        // Before any splash ad has been shown no time is saved in Prefs, so the period is the whole time
        // since the epoch; afterwards it is the time distance from the last splash ad show.
        final boolean canShow = advertising.hasSplashOrSponsorship()
                && ((isComeFromColdLaunch && StringUtils.equalsIgnoreCase(triggerEvent, "cold-launch"))
                || (!isComeFromColdLaunch && StringUtils.equalsIgnoreCase(triggerEvent, "foreground"))
                || (StringUtils.equalsIgnoreCase(triggerEvent, "cold-launch-and-foreground")))
                && (period > maxTimeBetweenAds || (period > minTimeBetweenAds && isWithinRandomSample()));

        // Worked example with min 60000 and max 600000 ms: 30 s after the last show the check
        // fails, 2 minutes after it depends on isWithinRandomSample, and 15 minutes after it
        // passes without sampling.
        return canShow;
    }

    /**
     * Requests one Verve splash ad for the ad group chosen by AdSelector; when none is picked
     * nothing is requested, and the type stays VERVE with no flags set.
     */
    private void loadVerveAd(final Activity activity, final boolean isComeFromColdLaunch) {
        Advertising.AdNetwork adGroup = AdSelector.pickAdGroup();
        if (adGroup != null) {
            SplashAdListener listener = new SplashAdListener() {
                @Override
                public void onAdReady() {
                    verveLoadDuration = System.currentTimeMillis() - verveLoadStartTime;

                    Log.d(TAG, "Verve splash ad successfully loaded in " + verveLoadDuration + " milliseconds");
                    // Marking the ad ready here starts the expiry clock that canDismissSplash
                    // checks against showDuration.
                    lastPresentedTime = System.currentTimeMillis();
                    verveAdReady = true;
                    // Save the last splash ad show time
                    Prefs.putLong("TIME_OF_LAST_SPLASH_AD", lastPresentedTime);
                    
                    //analytics code
                    AnalyticsManager.INSTANCE.trackAdvertisementView("splash");
                    AnalyticsManager.INSTANCE.trackSplashAdScreen();

                    // For a foreground return the state is cleared at once, so the next
                    // canDismissSplash poll returns true.
                    if (!isComeFromColdLaunch) {
                        resetState();
                    }
                }

                @Override
                public void onAdFailed() {
                    Log.d(TAG, "Verve splash ad failed");
                    // Only sets the flag; the splash closes on the next canDismissSplash poll.
                    verveAdFailed = true;
                }
            };

            SplashAd splashAd = new SplashAd(activity);
            splashAd.setAdKeyword(adGroup.partnerKey);
            splashAd.setSplashAdListener(listener);
            // Matches the 3000 ms load limit used by canDismissSplash.
            splashAd.setTimeout(3000);
            splashAd.setDuration(advertising.splashAd.showDuration);
            AdRequest adRequest = new AdRequest();
            adRequest.setCategory(Category.HOME_PAGE);

            // Stamped just before the request so the measured load time runs from the request
            // onward.
            verveLoadStartTime = System.currentTimeMillis();
            splashAd.requestAd(adRequest);
        } 
    }

    /** Returns true with the probability given by the splash ad's show percentage. */
    private boolean isWithinRandomSample() {
        // nextInt(100) yields 0 to 99, so a percentage of 25 passes for 25 of the 100 values; 0
        // never passes, and 100 or more always passes.
        final int percentage = advertising.splashAd.showPercentage;
        final Random rand = new Random();
        final int randInt = rand.nextInt(100);
        return randInt < percentage;

    }

    /**
     * Loads the bitmap used in the sponsor splash ad.
     * @return <code>Bitmap</code> instance of downloaded image.
     */
    public Bitmap loadSponsorshipBitmap() {
        InputStream input = null;
        Bitmap bitmap = null;
        // Returns null when the file is missing, cannot be read, or cannot be decoded by
        // BitmapFactory; the finally block closes the stream whenever it was opened.
        try {
            File assetFile = App.getAppContext().getFileStreamPath(LOCAL_SPONSORSHIP_ASSET_FILE_NAME);
            if (!assetFile.exists()) {
                return null;
            }
            input = App.getAppContext().openFileInput(LOCAL_SPONSORSHIP_ASSET_FILE_NAME);
            bitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            Log.e(TAG, "Error reading sponsorship ad asset file", e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error closing inputStream of sponsorship ad asset file", e);
                }
            }
        }
        return bitmap;
    }

    private boolean showSponsorshipAd(){
        boolean presented = false;
        final boolean isDue = isSponsorshipDue();
        if (isDue) {
            final String assetUrl = pickAssetUrl(advertising.launchSponsorship.image.sources);
            // Even when the sponsorship is due, the asset is fetched again so a changed image
            // replaces the file for a later launch; the stored e-tag makes an unchanged image cost
            // only a 304.
            downloadSponsorshipAsset(assetUrl);
            recordSponsorshipPresentation();
            verveAdReady = true;
            presented = true;
        } else {
            // A sponsorship that is not due resets the type to UNKNOWN, which showSplashAd then
            // returns.
            resetState();
        }

        return presented;
    }

    private boolean isSponsorshipDue() {
        boolean decision = true;

        final Advertising.LaunchSponsorship launchSponsorship = advertising.launchSponsorship;
        if(launchSponsorship == null){
            decision = false;
        } else {
            final long lastPresentationTime = Prefs.getLong(SPONSORSHIP_AD_PRESENTATION_TIME, 0);
            final long period = System.currentTimeMillis() - lastPresentationTime;
            final boolean isAfterMinPeriod = period >= launchSponsorship.minTimeBetweenPresentation;
            final boolean isAfterMaxPeriod = period >= launchSponsorship.maxTimeBetweenPresentation;
            final Random rand = new Random();
            // nextInt(100) is 0 to 99 and the check is inclusive, so a showProbability of 30
            // passes for 31 of the 100 values.
            final boolean isRandomSatisfied = rand.nextInt(100) <= launchSponsorship.showProbability;

            // Worked example with min 3600000 and max 86400000 ms: a presentation 2 hours ago goes
            // to the random check, while one 25 hours ago is always due.
            decision = isAfterMaxPeriod || (isAfterMinPeriod && isRandomSatisfied);
        }

        return decision;
    }

    /**
     * Stored in memory for the dismiss timer and in Prefs for spacing across restarts.
     */
    private void recordSponsorshipPresentation() {
        lastPresentedTime = System.currentTimeMillis();
        Prefs.putLong(SPONSORSHIP_AD_PRESENTATION_TIME, lastPresentedTime);
    }

    /**
     * Skips an empty URL, which pickAssetUrl returns when no source matches. The request is
     * enqueued, so the caller does not wait, and the file appears only after onResponse writes it.
     */
    private void downloadSponsorshipAsset(final String assetUrl){
        if (!TextUtils.isEmpty(assetUrl)) {
            final String eTag = Prefs.getString(SPONSORSHIP_AD_ASSET_E_TAG, "");

            ServerClients.getClient("dynamic").create(AffiliateService.class)
                    .fetchRaw(eTag, assetUrl).enqueue(new retrofit.Callback<ResponseBody>() {
                @Override
                public void onResponse(final Response<ResponseBody> response, final Retrofit retrofit) {
                    // Only a successful response replaces the file and the stored e-tag; a 304 or
                    // any other code leaves both as they were.
                    if (response.isSuccess())
                    {
                        InputStream inputStream = null;
                        try {
                            inputStream = response.body().byteStream();
                            if (inputStream != null) {
                                // The e-tag is stored only after the file has been written in
                                // full; if saving throws, the catch below skips this update.
                                saveSponsorshipAsset(inputStream);
                                // Update the e-tag
                                Prefs.putString(SPONSORSHIP_AD_ASSET_E_TAG, response.headers().get("etag"));
                            } else {
                                Log.e(TAG, "Sponsorship ad asset input stream is empty");
                            }
                        } catch (IOException e) {
                            Log.e(TAG, "Error in getting sponsorship ad asset");
                        } finally {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    Log.e(TAG, "Error in closing input stream");
                                }
                            }
                        }
                    }
                    else
                    {
                        int statusCode = response.code();
                        if (statusCode == 304) {
                            Log.i(TAG, "Sponsorship ad asset has not been changed from last download");
                        } else {
                            Log.i(TAG, "Unexpected response code in requesting sponsorship ad asset, response code: " + statusCode);
                        }
                    }
                }

                @Override
                public void onFailure(final Throwable throwable) {
                    Log.e(TAG, "Failure response in downloading sponsorship ad asset");
                }
            });
        }
    }

    /**
     * Streams the body into the private file in 4 KB chunks, replacing any earlier file. On a
     * write error it deletes the partial file and clears the stored e-tag, so the file is not
     * treated as ready and the next request does not send the e-tag of an image no longer on disk.
     * The error is then rethrown as an IOException.
     */
    private void saveSponsorshipAsset(final InputStream inputStream) throws IOException {
        OutputStream outputStream = App.getAppContext().openFileOutput(LOCAL_SPONSORSHIP_ASSET_FILE_NAME, Context.MODE_PRIVATE);

        try {
            final int bufferSize = 1024 * 4;
            final byte[] buffer = new byte[bufferSize];
            int count = 0;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            outputStream.flush();
        } catch (Exception ex) {
            Log.e(TAG, "Error in writing sponsorship ad asset file", ex);
            App.getAppContext().deleteFile(LOCAL_SPONSORSHIP_ASSET_FILE_NAME);
            Prefs.putString(SPONSORSHIP_AD_ASSET_E_TAG, "");
            throw new IOException(ex);
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "Error in closing output stream", e);
            }
        }
    }

    /**
     * File existence is the only readiness check here; the file's content is not examined.
     */
    private boolean hasSponsorshipAssetFile() {
        File assetFile = App.getAppContext().getFileStreamPath(LOCAL_SPONSORSHIP_ASSET_FILE_NAME);
        return assetFile.exists();
    }

    /**
     * Maps screen density to a size: up to 1.5 is small, up to 2.0 is medium, and anything above
     * is large, so a 3.0 screen wants sizeLarge. Returns the first source with that scale, or an
     * empty string when none matches or the list is empty.
     */
    private String pickAssetUrl(final List<Advertising.LaunchSponsorship.LaunchImage.LaunchImageSource> sources) {
        String assetUrl = "";
        final float density = App.getAppContext().getResources().getDisplayMetrics().density;
        int assetSizeNeeded = Advertising.LaunchSponsorship.LaunchImage.sizeSmall;
        if (density <= 1.5f) {
            assetSizeNeeded = Advertising.LaunchSponsorship.LaunchImage.sizeSmall;
        } else if (density <= 2f) {
            assetSizeNeeded = Advertising.LaunchSponsorship.LaunchImage.sizeMedium;
        } else {
            assetSizeNeeded = Advertising.LaunchSponsorship.LaunchImage.sizeLarge;
        }

        for (Advertising.LaunchSponsorship.LaunchImage.LaunchImageSource source : sources) {
            if (source.scale == assetSizeNeeded) {
                assetUrl = source.url;
                break;
            }
        }

        return assetUrl;
    }
}
