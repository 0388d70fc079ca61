/*
 * Builds feed request URLs for stories, clips and widgets. Each one appends the item id as a path
 * segment and adds query parameters for JSON output and for the api key read from app config.
 * Widget URLs also carry the affiliate id. When a needed config value is blank, the private
 * getters show a toast on the given context and then throw, so no URL is returned.
 */
package com.sydania.news.util

import android.content.Context
import android.net.Uri
import android.widget.Toast
import com.sydania.news.appconfig.AppConfigManager

class FeedUrls {

    companion object {
        fun getFeedStoryUrl(context: Context, itemId: String): String {
            val apiKey = getApiKey(context)
            return Uri.parse("https://developer.feeds.example/feed/stories")
                    .buildUpon()
                    .appendPath(itemId)
                    .appendQueryParameter("alt", "json")
                    .appendQueryParameter("apikey", apiKey)
                    .toString()
        }

        fun getFeedClipUrl(context: Context, itemId: String): String {
            val apiKey = getApiKey(context)
            return Uri.parse("https://developer.feeds.example/feed/clips")
                    .buildUpon()
                    .appendPath(itemId)
                    .appendQueryParameter("alt", "json")
                    .appendQueryParameter("apikey", apiKey)
                    .toString()
        }

        fun getFeedWidgetUrl(context: Context, itemId: String): String {
            val apiKey = getApiKey(context)
            // The api key is read first, so when both values are blank, the missing key is the
            // error that gets reported.
            val affiliateId = getAffiliateId(context)
            return Uri.parse("https://developer.feeds.example/feed/widgets")
                    .buildUpon()
                    .appendPath(itemId)
                    .appendQueryParameter("alt", "json")
                    .appendQueryParameter("apikey", apiKey)
                    .appendQueryParameter("context-affiliate-id", affiliateId)
                    .toString()
        }

        private fun getApiKey(context: Context): String {
            val appConfig = AppConfigManager.getInstance().appConfig
            // A missing customer block is treated the same as a blank key.
            val apiKey = if (appConfig.customer != null) appConfig.customer!!.premiumFeedApiKey else null
            if (org.apache.commons.lang3.StringUtils.isBlank(apiKey)) {
                val error = "api-key is missing from client config"
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                // The exception propagates out of the public builder, so every caller of a feed
                // URL must expect it.
                throw IllegalArgumentException(error)
            }
            return apiKey!!
        }

        private fun getAffiliateId(context: Context): String {
            val appConfig = AppConfigManager.getInstance().appConfig
            // A null customer block or a blank affiliate id both lead to the toast and the throw
            // below.
            val affiliateId = if (appConfig.customer != null) appConfig.customer!!.affiliateId else null
            if (org.apache.commons.lang3.StringUtils.isBlank(affiliateId)) {
                val error = "affiliate-id is missing from client config"
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                throw IllegalAccessException(error)
            }
            return affiliateId!!
        }
    }

}
