/*
 * Picks and tidies ad target strings. getAdTarget prefers the section's own first target and falls
 * back to the app-wide one. normalizeAdTarget strips separator characters and lowercases the
 * result.
 */
package com.sydania.news.util

import com.sydania.news.appconfig.AppConfigManager
import com.sydania.news.model.config.Section

class AdTargets {
    companion object {
        @JvmStatic
        fun getAdTarget(section: Section): String {
            var adTarget = section.firstAdTarget?.target
            if (adTarget.isNullOrEmpty()) {
                val appConfigManager = AppConfigManager.getInstance()
                val adTargets = appConfigManager.appConfig.advertising
                if (adTargets != null && adTargets.firstAdTarget != null) {
                    adTarget = adTargets.firstAdTarget!!.target
                } else {
                    // When there is no target anywhere, the result is an empty string.
                    adTarget = ""
                }
            }

            return adTarget
        }

        @JvmStatic
        fun normalizeAdTarget(adtarget: String) : String {
            // Removes slashes, backslashes, question marks and whitespace, then lowercases:
            // "News/Local Home?" becomes "newslocalhome".
            return adtarget.replace("[/\\s\\\\\\?]".toRegex(), "").toLowerCase()
        }
    }
}
