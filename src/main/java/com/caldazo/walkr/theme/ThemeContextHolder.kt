package com.caldazo.walkr.theme

import android.content.Context

/** Holds the application context for the library's themed views and utilities; the app calls [init] at start. */
class ThemeContextHolder private constructor(val context: Context) {

    companion object {
        @Volatile
        private var holder: ThemeContextHolder? = null

        @JvmStatic
        fun init(context: Context) {
            holder = ThemeContextHolder(context.applicationContext ?: context)
        }

        @JvmStatic
        fun getInstance(): ThemeContextHolder =
            holder ?: throw IllegalStateException("ThemeContextHolder.init(context) was not called")
    }
}
