/*
 * Reads and writes app settings in the SharedPreferences file named after the package plus
 * _preferences, the name Android uses for the default file.
 */
package com.caldazo.walkr.util

import android.content.Context
import android.content.SharedPreferences
import com.caldazo.walkr.theme.ThemeContextHolder

/** The app's settings, in its default SharedPreferences file. */
object PrefsUtils {

    private val prefs: SharedPreferences
        get() {
            // The file is looked up on every access, so ThemeContextHolder.init must run before
            // any setting is read or written; otherwise getInstance throws.
            val context = ThemeContextHolder.getInstance().context
            return context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
        }

    fun getString(key: String, def: String): String = prefs.getString(key, def) ?: def

    /**
     * apply saves in the background, and reads see the new value at once.
     */
    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun getBoolean(key: String, def: Boolean): Boolean = prefs.getBoolean(key, def)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun getInt(key: String, def: Int): Int = prefs.getInt(key, def)

    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()
}
