/*
 * Turns an app route string into a screen. openRoute splits the route at its last slash and picks
 * a branch by the leading part. Most branches build an Intent, which is launched at the end with
 * FLAG_ACTIVITY_NEW_TASK so that a non-Activity context works. The clip and slideshow branches
 * instead start a background task, and that task launches its own activity from onPostExecute. The
 * build helpers produce routes that this parser reads back.
 */
package com.sydania.news.route

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.sydania.news.R
import com.sydania.news.activity.ClosingActivity
import com.sydania.news.activity.FranklyVideoActivity
import com.sydania.news.activity.ImageSlideShowActivity
import com.sydania.news.activity.LinkActivity
import com.sydania.news.activity.RadarMapActivity
import com.sydania.news.activity.StoryActivity
import com.sydania.news.activity.TrafficMapActivity
import com.sydania.news.activity.WeatherActivity
import com.sydania.news.activity.WebActivity
import com.sydania.news.appconfig.AppConfigManager
import com.sydania.news.core.model.feed.Article
import com.sydania.news.core.model.feed.FeedItem
import com.sydania.news.core.model.feed.VideoItem
import com.sydania.news.feed.FeedFetcher
import com.sydania.news.model.config.Section
import com.sydania.news.util.FeedUrls
import com.sydania.news.util.NetworkUtils
import com.sydania.news.widget.FranklyVideoView
import com.sydania.news.widget.SlideshowView
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

object DeepLinkRouter {
    private val TAG = DeepLinkRouter::class.java.simpleName

    @JvmOverloads
    fun openRoute(context: Context, route: String, section: Section? = null, url: String? = null) {
        // Split the route into its root component and the rest of the path
        var componentIndex = route.lastIndexOf("/")
        // For "/story/123" the last slash is at index 6, which gives the root "/story". For
        // "/weather" the last slash is at index 0, which is not above 0, so the whole route
        // becomes the root and the remainder is left empty.
        val rootComponent = route.substring(0, if (componentIndex > 0) componentIndex else route.length)
        // The id or encoded link after the last slash, such as "123". It is empty for a route
        // ending in a slash, such as "/clip/", and the id branches skip that case.
        val remainderComponents = if (rootComponent.length < route.length) route.substring(componentIndex + 1, route.length) else ""
        var intent: Intent? = null
        // The clip and slideshow branches leave intent null, so nothing is launched below for
        // them.
        when (rootComponent) {
            "/web/external" -> {
                val encodedUrl = remainderComponents
                // The remainder is URL-decoded, so "a%20b" becomes "a b". Because the split uses
                // the last slash, the link must arrive encoded, with no raw slash after the root.
                val url = decodeUrl(encodedUrl)
                val pageTitle = section?.title.orEmpty()
                intent = LinkActivity.createIntent(context, pageTitle, url)
            }
            "/web/internal" -> {
                val encodedUrl = remainderComponents
                val url = decodeUrl(encodedUrl)
                val pageTitle = section?.title.orEmpty()
                intent = WebActivity.createIntent(context, pageTitle, url, section?.shouldShowAds() ?: true)
            }
            "/clip" -> {
                val clipId = remainderComponents
                if (!TextUtils.isEmpty(clipId)) {
                    ClipLoadTask(context, clipId).execute()
                }
            }
            "/story" -> {
                val itemId = remainderComponents
                if (!TextUtils.isEmpty(itemId)) {
                    val storyUrl = FeedUrls.getFeedStoryUrl(context, itemId)
                    val future = FeedFetcher.loadStoryAsync(context, storyUrl)
                    // Blocks until the story has been loaded
                    while (!future.isDone) {}
                    // get() returns the loaded item. Its link, not the id, is what opens
                    // StoryActivity.
                    val feedItem = future.get()
                    intent = StoryActivity.createIntentForUrl(context, feedItem.link)
                }
            }
            "/slideshow" -> {
                val slideshowId = remainderComponents
                if (!TextUtils.isEmpty(slideshowId)) {
                    // FeedUrls throws here, before any task starts, if the config lacks the api
                    // key or the affiliate id.
                    val slideshowUrl = FeedUrls.getFeedWidgetUrl(context, slideshowId)
                    SlideshowLoadTask(context, section, slideshowUrl).execute()
                }
            }
            "/weather" -> intent = Intent(context, WeatherActivity::class.java)
            "/closings" -> {
                val appConfig = AppConfigManager.getInstance().appConfig
                // Without a primary section, intent stays null and the route is ignored.
                if (appConfig.primarySection != null) {
                    intent = ClosingActivity.createIntent(context, null)
                }
            }
            "/radar" -> intent = Intent(context, RadarMapActivity::class.java)
            "/traffic" -> intent = Intent(context, TrafficMapActivity::class.java)
            else -> intent = StoryActivity.createIntentForUrl(context, url)
        }

        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    /**
     * This is the inverse of the split in openRoute: "abc" becomes "/clip/abc", which parses back
     * to the root "/clip" and the id "abc", as long as the id has no slash.
     */
    fun buildClipRoute(clipId: String) = "/clip/$clipId"

    fun buildStoryRoute(itemId: String) = "/story/$itemId"

    @Throws(UnsupportedEncodingException::class)
    private fun decodeUrl(url: String): String = URLDecoder.decode(url, "UTF-8")

    @SuppressLint("StaticFieldLeak")
    private class ClipLoadTask(
            private val context: Context,
            private val itemId: String) : AsyncTask<Void, Void, FeedItem>() {
        override fun doInBackground(vararg params: Void): FeedItem? {
            return try {
                val url = FeedUrls.getFeedClipUrl(context, itemId)
                // Any failure while building the URL or loading the clip is logged and returned as
                // null.
                val item = FeedFetcher.loadStoryAsync(context, url).get()
                item
            } catch (e: Exception) {
                Log.e(TAG, "Failed to get clip", e)
                null
            }
        }

        override fun onPostExecute(result: FeedItem?) {
            // Only a VideoItem that has a media URL for the current network speed is played. A
            // null result, any other item type or a missing URL shows a toast instead.
            if (result is VideoItem && result.getMediaUrl(NetworkUtils.isOnFastNetwork()) != null) {
                val videoItem = FranklyVideoView.VideoWrapper(result)
                val intent = FranklyVideoActivity.newIntent(context, videoItem, null,
                        "category", null, false)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } else {
                showLoadError()
            }
        }

        private fun showLoadError() = Toast.makeText(context, R.string.frn_toast_video_load_failed, Toast.LENGTH_SHORT).show()

    }

    @SuppressLint("StaticFieldLeak")
    private class SlideshowLoadTask(
            private val context: Context,
            private val section: Section?,
            private val slideshowUrl: String) : AsyncTask<Void, Void, List<FeedItem>>() {
        /**
         * When no section was given, "0" is used as the category.
         */
        override fun doInBackground(vararg params: Void): List<FeedItem>? {
            val categoryUuid = section?.uuid ?: "0"
            val items = FeedFetcher.loadStories(categoryUuid, slideshowUrl, 1, 0)
            items?.forEach { it.setSlideshow(true) }
            return items
        }

        override fun onPostExecute(items: List<FeedItem>?) {
            // A null or empty list opens nothing and shows no error. The first item is cast to
            // Article.
            if (!items.isNullOrEmpty()) {
                val feedArticle = items[0] as Article
                val slides = ArrayList<SlideshowView.Item>(feedArticle.images.size)
                feedArticle.images.toList().forEach({ slide ->
                    slides.add(SlideshowView.Item(0, slide.url, null, slide.title, slide.caption, slide.credit))
                })

                val title = section?.title ?: ""
                val intent = ImageSlideShowActivity.newIntent(context, "", title, slides, 0,
                        2, "", feedArticle.affiliateNo)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }
}
