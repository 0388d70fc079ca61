package com.sydania.news.locale

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * The app's current locale, taken from the config language ("EN", "es", "en-US"). It starts as the
 * device default until a language is set through ContextLocaleHelper.wrap(Context, String).
 */
object LocaleManager {

    var locale: Locale = Locale.getDefault()

    object ContextLocaleHelper {

        /**
         * Sets the language as the current locale, then applies it to the context.
         */
        @JvmStatic
        fun wrap(context: Context, language: String): Context {
            locale = Locale.forLanguageTag(language.replace('_', '-'))
            return wrap(context)
        }

        /**
         * Applies the current locale to the context's resources in place, so the context itself
         * and everything sharing its resources read strings in that language. Returns the context.
         */
        @JvmStatic
        @Suppress("DEPRECATION")
        fun wrap(context: Context): Context {
            val resources = context.resources
            val configuration = Configuration(resources.configuration)
            configuration.setLocale(locale)
            resources.updateConfiguration(configuration, resources.displayMetrics)
            return context
        }
    }
}
