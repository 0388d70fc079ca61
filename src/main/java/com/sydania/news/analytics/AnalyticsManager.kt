/*
 * Reports app events and screen views to two Google Analytics trackers: one whose id comes from a
 * string resource and one whose id comes from the app config. start() queues three jobs on one
 * background thread, in this order: tracker setup, a user lookup, and collection of the shared
 * custom dimensions. The public track methods build per-hit dimensions and metrics and pass them
 * to dispatchEvent or trackScreenView. Those two drop the hit until tracker setup has finished,
 * and otherwise queue a send task on the same thread. SendHitTask and SendScreenViewTask merge the
 * shared dimensions with the per-hit ones and send the result through each stored tracker.
 */
package com.sydania.news.analytics

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.sydania.news.R
import com.sydania.news.App
import com.sydania.news.ads.KruxManager
import com.sydania.news.appconfig.AppConfigManager
import com.sydania.news.identity.UserManager
import com.sydania.news.model.Link
import com.sydania.news.util.DateUtils
import com.sydania.news.util.DeviceUtils
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import java.io.IOException
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Sends events and screen views to the Google Analytics trackers.
 */
object AnalyticsManager {

    // region Variables

    private val context: Context = App.getAppContext()
    /**
     * Null until initTrackers runs on the executor. dispatchLocalHits reads it from the caller's
     * thread and uses it only after both the local flag and GA report initialization.
     */
    private var analytics: GoogleAnalytics? = null
    /**
     * One worker thread runs setup, the user lookup and its retries, and every hit, in submission
     * order. Because only tasks on this executor touch the shared dimension map and the tracker
     * map, those maps are never used from two threads at once.
     */
    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    /**
     * Stays null until UserFetchTask gets a user with a non-empty url. Until then, the open and
     * tap methods send no dimension 6.
     */
    private var userId: String? = null

    /**
     * Keyed by TrackerType. A null value, from a null newTracker result, is skipped at send time
     * by the safe calls in the send tasks.
     */
    private val trackers = HashMap<TrackerType, Tracker?>()

    // Custom dimensions sent with every hit
    private val customDimensions = HashMap<Int, String>()

    /**
     * Written on the executor thread by initTrackers and read on callers' threads by
     * dispatchEvent, trackScreenView and dispatchLocalHits. Volatile makes the write visible to
     * those threads without locking.
     */
    @Volatile
    private var initialized = false

    // endregion

    // region Installation

    fun start() {
        // The single thread runs these jobs in sequence, so PopulateDimensionsTask reads the
        // default tracker's client id only after InitTrackersTask has created it. start() has no
        // guard: a second call queues another user fetch and overwrites the shared dimensions,
        // while initTrackers returns at once.
        executor.execute(InitTrackersTask)
        // A new task instance is made here, but its attempt counter lives in the companion and is
        // shared by every instance. While the lookup runs it holds the only thread, so dimension
        // collection waits for it.
        executor.execute(UserFetchTask())
        executor.execute(PopulateDimensionsTask)
    }

    /**
     * Does its work once; after the flag is set, later calls return without creating trackers.
     * Both trackers turn off automatic activity tracking, so screens are reported only through
     * trackScreenView.
     */
    private fun initTrackers() {
        if (!initialized) {
            analytics = GoogleAnalytics.getInstance(context)

            // Initialize and configure default tracker
            val trackerId = context.getString(R.string.google_analytics_tracker_id)
            val tracker = analytics?.newTracker(trackerId)
            tracker?.enableAdvertisingIdCollection(true)
            tracker?.enableAutoActivityTracking(false)
            trackers[TrackerType.FRANKLY] = tracker

            // Initialize and configure partner tracker
            val config = AppConfigManager.getInstance().appConfig
            // The partner tracker id is read from the app config, so AppConfigManager must already
            // hold a config when this task runs.
            val appTrackerId = config.tracking.googleTrackingId
            val appTracker = analytics?.newTracker(appTrackerId)
            appTracker?.enableAdvertisingIdCollection(true)
            appTracker?.enableAutoActivityTracking(false)
            trackers[TrackerType.PARTNER] = appTracker

            // Set only after both trackers are stored, so a caller that sees the flag queues hits
            // that run after this task has finished.
            initialized = true
        }
    }

    /**
     * Runs once per start() call, so every value here is a snapshot: dimensions 7 and 8 keep the
     * time of setup, not the time of each hit. Null customer fields are skipped, which leaves that
     * dimension absent rather than empty.
     */
    private fun populateCustomDimensions() {

        // 1 - Partner group owner
        val owner = context.resources.getString(R.string.frn_partner_group_owner)
        customDimensions[1] = owner

        // 11, 12, 13, 27, 28, 29 - Customer details
        val customer = AppConfigManager.getInstance().appConfig.customer
        customer.name?.let { customDimensions[12] = it }
        customer.affiliateId?.let { customDimensions[11] = it }
        customer.dmaRanking?.let { customDimensions[13] = it }
        customer.dmaCode?.let { customDimensions[27] = it }
        customer.configVersion?.let { customDimensions[28] = it }
        customer.configTimestamp?.let { customDimensions[29] = it }

        // 4 - Client ID of the default tracker
        val clientId = trackers[TrackerType.FRANKLY]?.get("&cid")
        // Reads the client id GA assigned to the default tracker. If that tracker is null,
        // dimension 4 is left out.
        clientId?.let { customDimensions[4] = it }

        // 7 - Local date/time
        customDimensions[7] = DateUtils.nowIso()

        // 8 - Seconds since epoch
        val now = System.currentTimeMillis() / 1000L
        // Whole seconds by integer division: a clock of 1,234,567 ms gives "1234".
        customDimensions[8] = now.toString()

        // 9 - Timezone offset
        customDimensions[9] = DateUtils.getTimeZoneOffset()

        // 20 - Framework version
        val frameworkVersion = DeviceUtils.getFrameworkVersion()
        // SendScreenViewTask also puts this same framework version into dimension 17 of each
        // screen view.
        customDimensions[20] = frameworkVersion
    }

    /**
     * Retries the user lookup on the shared executor until it returns a user. A null result and an
     * IOException both lead to a rescheduled run of this same instance.
     */
    private class UserFetchTask : Runnable {

        companion object {
            private const val maxAttempts = 3
            private const val retryDelayMs = (5 * 1000).toLong()
            private const val longRetryDelayMs = (3 * 60 * 1000).toLong()
            /**
             * Changed only on the executor thread. It is not reset after a success, so a later
             * start() continues counting from where the last lookup stopped.
             */
            private var attempts = 0
        }

        private val tag = UserFetchTask::class.java.simpleName

        override fun run() {
            val userManager = UserManager.getInstance(context)
            attempts++

            var user: Link? = null
            try {
                user = userManager.user
            } catch (e: IOException) {
                Log.e(tag, "Failed to get user", e)
            }

            if (user != null) {
                // An empty url is ignored by setUserId but still counts as success, so no retry
                // follows.
                setUserId(user.url)
            } else {
                // Runs in bursts of four, then pauses. Failures at counts 1, 2 and 3 retry after 5
                // s. The failure at count 4 exceeds maxAttempts, resets the count to 0 and waits 3
                // minutes, and the cycle then repeats without end.
                val retryDelay =
                    if (attempts > maxAttempts) {
                        attempts = 0
                        longRetryDelayMs
                    } else retryDelayMs

                // After the delay the retry takes its turn on the single thread, alongside any
                // hits queued at that moment.
                executor.schedule(this, retryDelay, TimeUnit.MILLISECONDS)
            }
        }
    }

    private fun setUserId(id: String) {
        // TextUtils.isEmpty treats null and "" alike. Either one leaves any earlier id in place.
        if (!TextUtils.isEmpty(id)) userId = id
    }

    private fun dispatchEvent(event: AnalyticsEvent) {
        // Before tracker setup finishes, the event is dropped rather than queued, so calls made
        // right after start() can be lost.
        if (initialized) {
            executor.execute(SendHitTask(event))
        }
    }

    private fun trackScreenView(
        screenName: String,
        contentGroup1: String,
        contentGroup2: String,
        contentGroup3: String,
        contentGroup4: String? = null,
        customDimensionValues: HashMap<Int, String>? = null
    ) {
        // Same gate as dispatchEvent. The content group strings become the tracker fields &cg1 to
        // &cg4. contentGroup4 and the extra dimensions default to null when omitted.
        if (initialized) {
            executor.execute(
                SendScreenViewTask(
                    customDimensionValues,
                    contentGroup1,
                    contentGroup2,
                    contentGroup3,
                    contentGroup4,
                    screenName
                )
            )
        }
    }

    // endregion

    // region Advertisement tracking

    fun trackAdvertisementOpen(adType: String) {
        // Advertisement events carry no per-hit dimensions, only the shared set from
        // populateCustomDimensions.
        dispatchEvent(
            AnalyticsEvent(
                "advertisement",
                "open_advertisement",
                adType
            )
        )
    }

    fun trackAdvertisementView(adType: String) {
        dispatchEvent(
            AnalyticsEvent(
                "advertisement",
                "view_advertisement",
                adType
            )
        )
    }

    // endregion

    // region Closings banner tracking

    fun trackAlertsBannerSubscription(subscribed: Boolean) {
        val customDimensions = HashMap<Int, String>()
        // Dimension 23 marks the platform. Many event methods below add it, but some leave it out.
        customDimensions[23] = "android"

        // The boolean is sent as the label "yes" or "no".
        val state = if (subscribed) "yes" else "no"
        dispatchEvent(
            AnalyticsEvent(
                "closings_banner_alerts",
                "subscribe",
                state,
                customDimensionValues = customDimensions
            )
        )
    }

    // endregion

    // region Closings notifications tracking

    fun trackNotificationsSubscription(subscribed: Boolean) {
        val customDimensions = HashMap<Int, String>()
        customDimensions[23] = "android"

        val state = if (subscribed) "yes" else "no"
        dispatchEvent(
            AnalyticsEvent(
                "closings_notifications",
                "subscribe",
                state,
                customDimensionValues = customDimensions
            )
        )
    }

    // endregion

    // region First time user experience tracking

    fun trackFirstTimeUserStep(stepName: String, statusType: String) {
        val customDimensions = HashMap<Int, String>()
        customDimensions[23] = "android"

        // Puts a step number in front of the action. "closings" gives "2_closings", "success"
        // gives "3_success", and any other name, such as "welcome", gives "0_welcome".
        val stepNum =
            when (stepName) {
                "closings" -> 2
                "success" -> 3
                else -> 0
            }

        dispatchEvent(
            AnalyticsEvent(
                "first_time_user_experience",
                String.format("%d_%s", stepNum, stepName),
                statusType,
                customDimensionValues = customDimensions
            )
        )
    }

    // endregion

    // region Live feed tracking

    fun trackFullscreenEnabled() {
        val customDimensions = HashMap<Int, String>()
        customDimensions[23] = "android"

        dispatchEvent(
            AnalyticsEvent(
                "live_feed",
                "enable_fullscreen",
                customDimensionValues = customDimensions
            )
        )
    }

    fun trackLiveFeedMuteToggle() {
        val customDimensions = HashMap<Int, String>()
        customDimensions[23] = "android"

        dispatchEvent(
            AnalyticsEvent(
                "live_feed",
                "toggle_mute",
                customDimensionValues = customDimensions
            )
        )
    }

    fun trackVideoPlayerOpen(videoScreenContext: String) {
        val customDimensions = HashMap<Int, String>()
        customDimensions[25] = videoScreenContext

        val customMetrics = HashMap<Int, Float>()
        // Metric 3 counts one live-feed player open. Here dimension 25 is sent instead of the
        // platform dimension.
        customMetrics[3] = 1.0f

        dispatchEvent(
            AnalyticsEvent(
                "live_feed",
                "open_video_player",
                customDimensionValues = customDimensions,
                customMetricValues = customMetrics
            )
        )
    }

    fun trackVideoPlayerPause() {
        val customDimensions = HashMap<Int, String>()
        customDimensions[23] = "android"

        dispatchEvent(
            AnalyticsEvent(
                "live_feed",
                "pause_video_player",
                customDimensionValues = customDimensions
            )
        )
    }

    fun trackVideoPlayerPlay() {
        // Sent with no label and no per-hit values.
        dispatchEvent(
            AnalyticsEvent(
                "live_feed",
                "play_video_player"
            )
        )
    }

    fun trackVolumeToggle() {
        val customDimensions = HashMap<Int, String>()
        customDimensions[23] = "android"

        dispatchEvent(
            AnalyticsEvent(
                "live_feed",
                "toggle_volume",
                customDimensionValues = customDimensions
            )
        )
    }

    // endregion

    // region Location servicing tracking

    fun trackLocationPermission(granted: Boolean, permissionScreenContext: String) {
        val customDimensions = HashMap<Int, String>()
        customDimensions[23] = "android"
        // Dimension 24 records where the permission was asked. The label is "granted" or
        // "rejected".
        customDimensions[24] = permissionScreenContext

        val state = if (granted) "granted" else "rejected"
        dispatchEvent(
            AnalyticsEvent(
                "location",
                "permission",
                state,
                customDimensionValues = customDimensions
            )
        )
    }

    fun trackPushOpened(deviceInfo: String) {
        val customDimensions = HashMap<Int, String>()
        customDimensions[23] = "android"

        // The device info string is used unchanged as the event label.
        dispatchEvent(
            AnalyticsEvent(
                "push_notifications",
                "opened",
                deviceInfo,
                customDimensionValues = customDimensions
            )
        )
    }

    fun trackPushNotifications(inApp: Boolean) {
        val customDimensions = HashMap<Int, String>()
        customDimensions[23] = "android"

        // Where the notification arrived selects the action, not the label.
        val action = if (inApp) "in_app" else "outside_app"
        dispatchEvent(
            AnalyticsEvent(
                "push_notifications",
                action,
                customDimensionValues = customDimensions
            )
        )
    }

    // endregion

    // region Severe weather tracking

    fun trackSevereWeatherBannerSubscription(subscribed: Boolean) {
        val customDimensions = HashMap<Int, String>()
        customDimensions[23] = "android"

        val state = if (subscribed) "yes" else "no"
        dispatchEvent(
            AnalyticsEvent(
                "severe_weather_banner_alerts",
                "subscribe",
                state,
                customDimensionValues = customDimensions
            )
        )
    }

    fun trackSevereWeatherNotificationsSubscription(subscribed: Boolean) {
        val customDimensions = HashMap<Int, String>()
        customDimensions[23] = "android"

        val state = if (subscribed) "yes" else "no"
        dispatchEvent(
            AnalyticsEvent(
                "severe_weather_notifications",
                "subscribe",
                state,
                customDimensionValues = customDimensions
            )
        )
    }

    // endregion

    // region Share sheet tracking

    fun trackShareSheetOpened() {
        // The label is always the fixed string "story".
        dispatchEvent(
            AnalyticsEvent(
                "share",
                "open_shre_sheet",
                "story"
            )
        )
    }

    // endregion

    // region Slide show tracking

    fun trackSlideshowBack() {
        // Slideshow navigation events carry only the platform dimension. Only the open and tap
        // events carry the slideshow id in dimension 16.
        val customDimensions = HashMap<Int, String>()
        customDimensions[23] = "android"

        dispatchEvent(
            AnalyticsEvent(
                "slideshow",
                "slideshow_back",
                customDimensionValues = customDimensions
            )
        )
    }

    fun trackSlideshowNext() {
        val customDimensions = HashMap<Int, String>()
        customDimensions[23] = "android"

        dispatchEvent(
            AnalyticsEvent(
                "slideshow",
                "slideshow_next",
                customDimensionValues = customDimensions
            )
        )
    }

    fun trackHeroSlideshowGalleryBack() {
        val customDimensions = HashMap<Int, String>()
        customDimensions[23] = "android"

        dispatchEvent(
            AnalyticsEvent(
                "hero_slideshow",
                "hero_slideshow_gallery_back",
                customDimensionValues = customDimensions
            )
        )
    }

    fun trackHeroSlideshowGalleryNext() {
        val customDimensions = HashMap<Int, String>()
        customDimensions[23] = "android"

        dispatchEvent(
            AnalyticsEvent(
                "hero_slideshow",
                "hero_slideshow_gallery_next",
                customDimensionValues = customDimensions
            )
        )
    }

    fun trackWidgetSlideshowGalleryBack() {
        val customDimensions = HashMap<Int, String>()
        customDimensions[23] = "android"

        dispatchEvent(
            AnalyticsEvent(
                "widget_slideshow",
                "widget_slideshow_gallery_back",
                customDimensionValues = customDimensions
            )
        )
    }

    fun trackWidgetSlideshowGalleryNext() {
        val customDimensions = HashMap<Int, String>()
        customDimensions[23] = "android"

        dispatchEvent(
            AnalyticsEvent(
                "widget_slideshow",
                "widget_slideshow_gallery_next",
                customDimensionValues = customDimensions
            )
        )
    }

    fun trackSlideshowOpened(
        slideshowTitle: String,
        sectionTitle: String,
        slideshowId: String,
        contentGroup: String?
    ) {
        // Dimensions 6 (when a user id is known), 16, 22 and 26 identify the user, the slideshow,
        // the section and the content group. A null content group is sent as "unknown". Metric 4
        // counts one slideshow open.
        val customDimensions = HashMap<Int, String>()
        userId?.let { customDimensions[6] = it }
        customDimensions[16] = slideshowId
        customDimensions[22] = sectionTitle
        customDimensions[26] = contentGroup ?: "unknown"

        val customMetrics = HashMap<Int, Float>()
        customMetrics[4] = 1.0f

        dispatchEvent(
            AnalyticsEvent(
                "slideshow",
                "open_slideshow",
                slideshowTitle,
                customDimensionValues = customDimensions,
                customMetricValues = customMetrics
            )
        )
        // Called on the caller's thread, outside the initialized gate, so KruxManager records the
        // view even when the GA event was dropped.
        KruxManager.trackSlideshowView(sectionTitle, slideshowTitle)
    }

    fun trackWidgetSlideshowBack() {
        val customDimensions = HashMap<Int, String>()
        customDimensions[23] = "android"

        dispatchEvent(
            AnalyticsEvent(
                "widget_slideshow",
                "widget_slideshow_back",
                customDimensionValues = customDimensions
            )
        )
    }

    fun trackWidgetSlideshowNext() {
        val customDimensions = HashMap<Int, String>()
        customDimensions[23] = "android"

        dispatchEvent(
            AnalyticsEvent(
                "widget_slideshow",
                "widget_slideshow_next",
                customDimensionValues = customDimensions
            )
        )
    }

    fun trackWidgetSlideshowTap(
        slideshowTitle: String,
        sectionTitle: String,
        slideshowId: String,
        contentGroup: String?
    ) {
        // Uses the same dimensions and metric 4 as trackSlideshowOpened, so slideshow opens and
        // widget taps add to the same metric and differ only in category and action.
        val customDimensions = HashMap<Int, String>()
        userId?.let { customDimensions[6] = it }
        customDimensions[16] = slideshowId
        customDimensions[22] = sectionTitle
        customDimensions[26] = contentGroup ?: "unknown"

        val customMetrics = HashMap<Int, Float>()
        customMetrics[4] = 1.0f

        dispatchEvent(
            AnalyticsEvent(
                "widget_slideshow",
                "widget_slideshow_tap",
                slideshowTitle,
                customDimensionValues = customDimensions,
                customMetricValues = customMetrics
            )
        )
        KruxManager.trackSlideshowView(sectionTitle, slideshowTitle)
    }

    fun trackHeroSlideshowBack(entryMethod: String) {
        val customDimensions = HashMap<Int, String>()
        // Dimension 21 records the entry method given by the caller.
        customDimensions[21] = entryMethod
        customDimensions[23] = "android"

        dispatchEvent(
            AnalyticsEvent(
                "hero_slideshow",
                "hero_slideshow_back",
                customDimensionValues = customDimensions
            )
        )
    }

    fun trackHeroSlideshowNext(entryMethod: String) {
        val customDimensions = HashMap<Int, String>()
        customDimensions[21] = entryMethod
        customDimensions[23] = "android"

        dispatchEvent(
            AnalyticsEvent(
                "hero_slideshow",
                "hero_slideshow_next",
                customDimensionValues = customDimensions
            )
        )
    }

    fun trackHeroSlideshowTap(
        slideshowTitle: String,
        sectionTitle: String,
        slideshowId: String,
        contentGroup: String?
    ) {
        // Also adds to metric 4, like the slideshow open and widget tap methods, and also reports
        // to KruxManager outside the gate.
        val customDimensions = HashMap<Int, String>()
        userId?.let { customDimensions[6] = it }
        customDimensions[16] = slideshowId
        customDimensions[22] = sectionTitle
        customDimensions[26] = contentGroup ?: "unknown"

        val customMetrics = HashMap<Int, Float>()
        customMetrics[4] = 1.0f

        dispatchEvent(
            AnalyticsEvent(
                "hero_slideshow",
                "hero_slideshow_tap",
                slideshowTitle,
                customDimensionValues = customDimensions,
                customMetricValues = customMetrics
            )
        )
        KruxManager.trackSlideshowView(sectionTitle, slideshowTitle)
    }

    fun trackStoryViewed(storyTitle: String) {
        // The view_content events send only a label, with no per-hit dimensions.
        dispatchEvent(
            AnalyticsEvent(
                "view_content",
                "view_story",
                storyTitle
            )
        )
    }

    fun trackVideoViewed(sectionTitle: String, video: String?) {
        // A null video is written by the string template as "null", so "Sports" with no video
        // gives "Sports/null".
        dispatchEvent(
            AnalyticsEvent(
                "view_content",
                "view_video",
                "$sectionTitle/$video"
            )
        )
    }

    fun trackSlideshowSelected(slideshowTitle: String) {
        dispatchEvent(
            AnalyticsEvent(
                "view_content",
                "select_slideshow",
                slideshowTitle
            )
        )
    }

    // endregion

    // region Text search tracking

    fun trackSearchSuccess(searchTerm: String, responseCount: Int) {
        val customDimensions = HashMap<Int, String>()
        customDimensions[23] = "android"

        // The term is lowercased with the default locale before sending, so the same query typed
        // in different letter cases gives one label. responseCount is passed as the fourth
        // constructor argument.
        dispatchEvent(
            AnalyticsEvent(
                "search",
                "search_success",
                searchTerm.lowercase(Locale.getDefault()),
                responseCount,
                customDimensionValues = customDimensions
            )
        )
    }

    // endregion

    // region Story tracking

    fun trackStoryOpened(
        storyTitle: String,
        sectionTitle: String,
        storyId: String?,
        entryMethod: String?,
        contentGroup: String?
    ) {

        // Missing values are replaced: a null story id or content group becomes "unknown", and a
        // null entry method becomes "tap". Metric 1 counts one story open.
        val customDimensions = HashMap<Int, String>()
        userId?.let { customDimensions[6] = it }
        customDimensions[16] = storyId ?: "unknown"
        customDimensions[21] = entryMethod ?: "tap"
        customDimensions[22] = sectionTitle
        customDimensions[26] = contentGroup ?: "unknown"

        val customMetrics = HashMap<Int, Float>()
        customMetrics[1] = 1.0f

        dispatchEvent(
            AnalyticsEvent(
                "story",
                "open_story_view",
                storyTitle,
                customDimensionValues = customDimensions,
                customMetricValues = customMetrics
            )
        )
        // Reaches KruxManager even when GA is not initialized, as the slideshow methods do.
        KruxManager.trackStoryView(sectionTitle, storyTitle)
    }

    // endregion

    // region On-Demand video tracking

    fun trackVideoComplete(videoTitle: String) {
        dispatchEvent(
            AnalyticsEvent(
                "video",
                "video_complete",
                videoTitle
            )
        )
    }

    fun trackVideoFullscreenEnabled(label: String?) {
        // The on-demand video methods pass their nullable label straight into AnalyticsEvent, so a
        // null label stays null.
        dispatchEvent(
            AnalyticsEvent(
                "video",
                "enable_fullscreen",
                label
            )
        )
    }

    fun trackVideoMuteToggle(label: String?) {
        dispatchEvent(
            AnalyticsEvent(
                "video",
                "toggle_mute",
                label
            )
        )
    }

    fun trackVideoOpened(
        label: String?,
        videoTitle: String?,
        videoId: String,
        entryMethod: String,
        videoScreenContext: String,
        contentGroup: String?
    ) {
        // The label is used as section dimension 22 ("unknown" when null), while the nullable
        // videoTitle becomes the event label. Metric 2 counts one on-demand player open.
        val customDimensions = HashMap<Int, String>()
        userId?.let { customDimensions[6] = it }
        customDimensions[16] = videoId
        customDimensions[21] = entryMethod
        customDimensions[25] = videoScreenContext
        customDimensions[22] = label ?: "unknown"
        customDimensions[26] = contentGroup ?: "unknown"

        val customMetrics = HashMap<Int, Float>()
        customMetrics[2] = 1.0f

        dispatchEvent(
            AnalyticsEvent(
                "video",
                "open_video_player",
                videoTitle,
                customDimensionValues = customDimensions,
                customMetricValues = customMetrics
            )
        )
        // KruxManager gets the raw label and title, not the "unknown" defaults used for GA.
        KruxManager.trackVideoView(label, videoTitle)
    }

    fun trackVideoPause(label: String?) {
        dispatchEvent(
            AnalyticsEvent(
                "video",
                "pause_video_player",
                label
            )
        )
    }

    fun trackVideoPlay(label: String?) {
        dispatchEvent(
            AnalyticsEvent(
                "video",
                "play_video_player",
                label
            )
        )
    }

    fun trackVideoProgress(videoTitle: String, progress: Int, duration: Long) {
        val customMetrics = HashMap<Int, Float>()
        // One tenth of the duration, whatever the progress: a duration of 120000 gives 12000.0.
        customMetrics[5] = 0.1f * duration

        // Locale.US keeps the digits ASCII whatever the device locale. The doubled percent sign
        // writes a single literal one, so a progress of 25 gives "progress_25%".
        val action = String.format(Locale.US, "progress_%d%%", progress)

        dispatchEvent(
            AnalyticsEvent(
                "video",
                action,
                videoTitle,
                customMetricValues = customMetrics
            )
        )
    }

    fun trackVideoVolumeToggle(label: String?) {
        dispatchEvent(
            AnalyticsEvent(
                "video",
                "toggle_volume",
                label
            )
        )
    }

    // endregion

    fun trackWebviewExternalOpen(sectionTitleOrUrl: String) {
        // The argument may be a section title or a url; either one is sent unchanged as the label.
        dispatchEvent(
            AnalyticsEvent(
                "webview",
                "open_webview_external",
                sectionTitleOrUrl
            )
        )
    }

    fun trackWebviewInternalOpen(label: String?) {
        dispatchEvent(
            AnalyticsEvent(
                "webview",
                "open_webview_internal",
                label
            )
        )
    }

    /**
     * Dispatch hits that have been queued in-memory up to this point.
     */
    fun dispatchLocalHits() {
        // Runs on the caller's thread, not the executor, and does nothing until both flags are
        // true.
        if (initialized && analytics?.isInitialized() == true) analytics?.dispatchLocalHits()
    }

    // region Screen tracking

    fun trackStoryScreen(position: String?, storyTitle: String) {
        val customDimension = HashMap<Int, String>()
        // A null position is sent as "unknown" in dimension 16. The fourth content group is
        // whatever DeviceUtils.getAppLabel() returns.
        customDimension[16] = position ?: "unknown"
        trackScreenView(
            "story/$storyTitle",
            "story", "story", "story", DeviceUtils.getAppLabel(),
            customDimension
        )
    }

    fun trackCategoryScreen(sectionTitle: String) {
        // The section title becomes content group 3 and the end of the screen name: "Weather"
        // gives "category/Weather".
        trackScreenView("category/$sectionTitle", "category", "category", sectionTitle)
    }

    fun trackCitySearchScreen() {
        trackScreenView("city_search", "city_search", "city_search", "city_search")
    }

    fun trackClosingsScreen() {
        trackScreenView("closings", "closings", "closings", "closings")
    }

    fun trackClosingsPreferencesScreen() {
        // The first two content groups place closings preferences under "closings"; only group 3
        // and the screen name tell it apart.
        trackScreenView(
            "closings_preferences",
            "closings",
            "closings",
            "closings_preferences"
        )
    }

    fun trackFontSettingsScreen() {
        trackScreenView("font_settings", "font_settings", "font_settings", "font_settings")
    }

    fun trackHomeScreen() {
        trackScreenView("home", "home", "home", "home")
    }

    fun trackInterstitialAdScreen() {
        trackScreenView(
            "interstitial_advertisement",
            "advertisement",
            "advertisement",
            "advertisement"
        )
    }

    fun trackLocationSelectorScreen() {
        trackScreenView(
            "location_selector",
            "location_selector",
            "location_selector",
            "location_selector"
        )
    }

    fun trackMainMenuScreen() {
        trackScreenView("main_menu", "main_menu", "main_menu", "main_menu")
    }

    fun trackMessageInboxScreen() {
        trackScreenView("message_inbox", "message_inbox", "message_inbox", "message_inbox")
    }

    fun trackOnboardingClosingsScreen() {
        // The onboarding screens share all three content groups and differ only in screen name.
        trackScreenView("onboarding_closings", "onboarding", "onboarding", "onboarding")
    }

    fun trackOnboardingSuccessScreen() {
        trackScreenView("onboarding_success", "onboarding", "onboarding", "onboarding")
    }

    fun trackQuietTimeSettingsScreen() {
        trackScreenView(
            "quiet_time_settings",
            "quiet_time_settings",
            "quiet_time_settings",
            "quiet_time_settings"
        )
    }

    fun trackRadarLayers(layerUsed: String, overlayUsed: List<String>) {
        val overlayString = StringBuilder()
        // size - 1 is the last index. For an empty list it is -1, the range 0..-1 is empty, and
        // dimension 15 is sent as "".
        val length = overlayUsed.size - 1
        for (i in 0..length) {
            overlayString.append(
                overlayUsed[i].lowercase(Locale.getDefault())
                    .replace(" ", "_")
            )
            // Adds a comma after every item but the last, so ["Storm Tracks", "Lightning"] gives
            // "storm_tracks,lightning".
            if (i < length) overlayString.append(",")
        }

        val customDimensions = HashMap<Int, String>()
        // Dimension 19 carries the base layer exactly as given, unlike the overlays, which are
        // normalized.
        customDimensions[19] = layerUsed
        customDimensions[15] = overlayString.toString()
        trackScreenView("radar", "radar", "radar", "radar", customDimensionValues = customDimensions)
    }

    fun trackRadarMapSettingsScreen() {
        trackScreenView("radar_map_settings", "radar", "radar", "radar_map_settings")
    }

    fun trackSearchScreen() {
        // Content groups 2 and 3 name the results rather than the search screen itself.
        trackScreenView("search", "search", "search_results", "search_results")
    }

    fun trackSettingsScreen() {
        trackScreenView("settings", "settings", "settings", "settings")
    }

    fun trackSlideshowScreen(slideshowId: String, slideshowTitle: String) {
        val customDimension = HashMap<Int, String>()
        // The slideshow id goes in dimension 16, and the title becomes part of the screen name.
        customDimension[16] = slideshowId
        trackScreenView(
            "slideshow/$slideshowTitle",
            "slideshow",
            "slideshow",
            "slideshow",
            DeviceUtils.getAppLabel(),
            customDimension
        )
    }

    fun trackSplashAdScreen() {
        trackScreenView(
            "splash_advertisement",
            "advertisement",
            "advertisement",
            "advertisement"
        )
    }

    fun trackSponsoredSplashAdScreen() {
        trackScreenView(
            "sponsored_splash_advertisement",
            "advertisement",
            "advertisement",
            "advertisement"
        )
    }

    fun trackSubcategoryScreen(sectionTitle: String, subsectionTitle: String) {
        // "News" and "Local" give the screen "subcategory/Local" and content group 3 "News_Local".
        trackScreenView(
            "subcategory/$subsectionTitle",
            "subcategory",
            "subcategory",
            "${sectionTitle}_$subsectionTitle"
        )
    }

    fun trackTrafficLayers(layerUsed: String, overlayUsed: List<String>) {
        val overlayString = StringBuilder()
        // Uses the same joining as trackRadarLayers, including "" for an empty list; only the
        // screen name and content groups differ.
        val length = overlayUsed.size - 1
        for (i in 0..length) {
            overlayString.append(
                overlayUsed[i].lowercase(Locale.getDefault())
                    .replace(" ", "_")
            )
            if (i < length) overlayString.append(",")
        }

        val customDimensions = HashMap<Int, String>()
        customDimensions[19] = layerUsed
        customDimensions[15] = overlayString.toString()
        trackScreenView("traffic", "traffic", "traffic", "traffic", customDimensionValues = customDimensions)
    }

    fun trackTrafficMapSettingsScreen() {
        trackScreenView("traffic_map_settings", "traffic", "traffic", "traffic_map_settings")
    }

    fun trackVideoClipScreen(videoId: String, clipId: String?) {
        val customDimension = HashMap<Int, String>()
        customDimension[16] = videoId
        // A null clip id gives the screen name "video/null". The video id goes in dimension 16.
        trackScreenView(
            "video/$clipId",
            "clip",
            "clip",
            "video",
            DeviceUtils.getAppLabel(),
            customDimension
        )
    }

    fun trackVideoCaptionSelectorScreen() {
        trackScreenView(
            "video_caption_selector",
            "video_caption_selector",
            "video_caption_selector",
            "video_caption_selector"
        )
    }

    fun trackWeatherScreen() {
        val weatherBlocks = StringBuilder()
        // The blocks are read from the app config on the caller's thread each time the screen is
        // tracked. Names are lowercased with "-" turned into "_" and joined by commas into
        // dimension 18; an empty list gives "".
        val config = AppConfigManager.getInstance().appConfig
        val blocks = config.weather.weatherBlocks
        val length = blocks.size - 1
        for (i in 0..length) {
            weatherBlocks.append(
                blocks[i].name.lowercase(Locale.getDefault())
                    .replace("-", "_")
            )
            if (i < length) weatherBlocks.append(",")
        }

        val customDimensions = HashMap<Int, String>()
        customDimensions[18] = weatherBlocks.toString()
        trackScreenView("weather", "weather", "weather", "weather", customDimensionValues = customDimensions)
    }

    fun trackWeatherAlertDetailScreen(alertType: String) {
        // The alert type is appended to the screen name, so "tornado" gives
        // "weather_alert_detail_tornado", while the content groups stay fixed.
        trackScreenView(
            String.format("weather_alert_detail_%s", alertType),
            "weather_alert_detail",
            "weather_alert_detail",
            "weather_alert_detail"
        )
    }

    /**
     * Keys of the trackers map. Each send task loops over that map, so every stored tracker gets
     * every hit, in HashMap iteration order.
     */
    private enum class TrackerType {
        FRANKLY,
        PARTNER
    }

    /**
     * These singleton objects wrap the private setup functions as Runnables for start(); the same
     * instance is queued on every call.
     */
    private object InitTrackersTask : Runnable {
        override fun run() {
            initTrackers()
        }
    }

    private object PopulateDimensionsTask : Runnable {
        override fun run() {
            populateCustomDimensions()
        }
    }

    /**
     * Builds one event hit: first the shared dimensions, then the event's own dimensions and
     * metrics. An event dimension with the same index as a shared one replaces it, because the
     * builder keeps one value per index.
     */
    private class SendHitTask constructor(private val event: AnalyticsEvent) : Runnable {

        override fun run() {
            val builder = HitBuilders
                .EventBuilder()
                .setCategory(event.category)
                .setAction(event.action)
                .setLabel(event.label)

            // Set all common / static metadata
            customDimensions.forEach { builder.setCustomDimension(it.key, it.value) }

            // Set event specific metadata
            event.customDimensionValues?.forEach {
                builder.setCustomDimension(it.key, it.value)
            }
            event.customMetricValues?.forEach {
                builder.setCustomMetric(it.key, it.value)
            }

            // Dispatch event
            for (entry in trackers) {
                // build() is called once per tracker, so each send gets its own map.
                val map = builder.build()
                val tracker = entry.value
                // A null tracker is skipped without an error.
                tracker?.send(map)
            }
        }
    }

    /**
     * Sends metadata prior to sending screen view event to GA.
     */
    private class SendScreenViewTask constructor(
        private val dimensions: HashMap<Int, String>?,
        private val contentGroup1: String,
        private val contentGroup2: String,
        private val contentGroup3: String,
        private val contentGroup4: String?,
        private val screenName: String
    ) : Runnable {

        /**
         * The order of the builder calls sets precedence: shared dimensions, then 17, then the
         * screen's own dimensions, each later value replacing an earlier one at the same index.
         */
        override fun run() {
            val builder = HitBuilders.ScreenViewBuilder()

            // Set all common / static metadata
            customDimensions.forEach { builder.setCustomDimension(it.key, it.value) }

            // 17 - Framework version
            val frameworkVersion = DeviceUtils.getFrameworkVersion()
            builder.setCustomDimension(17, frameworkVersion)

            // Set event specific metadata
            dimensions?.forEach { builder.setCustomDimension(it.key, it.value) }

            // Dispatch event
            for (entry in trackers) {
                val map = builder.build()
                val tracker = entry.value
                // Set on the tracker rather than on the hit, so these values stay on the tracker.
                // Later event hits from SendHitTask also carry them until the next screen view
                // replaces them.
                tracker?.set("&cg1", contentGroup1)
                tracker?.set("&cg2", contentGroup2)
                tracker?.set("&cg3", contentGroup3)
                // "&cg4" is removed from the tracker when no value is given.
                tracker?.set("&cg4", contentGroup4)
                // The screen name also stays on the tracker, so later hits go out with the last
                // screen tracked.
                tracker?.setScreenName(screenName)
                tracker?.send(map)
            }
        }
    }

    // endregion
}
