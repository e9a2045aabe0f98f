/*
 * Fetches an installed package's icon via the theme context's package manager, returning null if
 * the lookup throws.
 */
package com.caldazo.walkr.util

import android.graphics.drawable.Drawable
import com.caldazo.walkr.theme.ThemeContextHolder

suspend fun appIcon(pkgName: String): Drawable? = try {
    ThemeContextHolder.getInstance().context.packageManager.getApplicationIcon(pkgName)
} catch (e: Exception) {
    null
}
