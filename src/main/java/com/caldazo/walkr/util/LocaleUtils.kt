package com.caldazo.walkr.util

import android.content.Context
import java.util.Locale

object LocaleUtils {

    /** The locale the app shows itself in. */
    var locale: Locale = Locale.getDefault()
        private set

    /**
     * Shows [context] in [language], a code of the language lists (LanguageUtil.LanguageItem):
     * "system_language" follows the system, "zh-cn" and "zh-tw" are the two Chinese scripts, any
     * other code is a plain language code.
     */
    fun setLocale(context: Context, language: String) {
        locale = when (language) {
            "system_language" -> Locale.getDefault()
            "zh-cn" -> Locale.SIMPLIFIED_CHINESE
            "zh-tw" -> Locale.TRADITIONAL_CHINESE
            else -> Locale(language)
        }
        val resources = context.resources
        val configuration = resources.configuration
        configuration.setLocale(locale)
        @Suppress("DEPRECATION")
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }
}
