package com.caldazo.walkr.util

object LanguageUtil {

    /** A language the app offers: its code for LocaleUtils.setLocale and the name it is listed under. */
    class LanguageItem(val language: String, val name: CharSequence)
}
