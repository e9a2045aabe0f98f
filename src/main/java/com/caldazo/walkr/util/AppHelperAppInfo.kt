/*
 * Builds the list of launchable apps, returning the cached copy when it is non-empty. Otherwise it
 * queries the package manager for launcher activities and stores the result back into the cache.
 * Cache reads and writes run on the main dispatcher.
 */
package com.caldazo.walkr.util

import com.caldazo.walkr.theme.ThemeContextHolder
import com.caldazo.walkr.util.AppCache.AppInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun appInfo(): ArrayList<AppInfo> {
    val appInfos = withContext(Dispatchers.Main) { findAppCache() }
    if (appInfos.isNotEmpty()) return appInfos
    try {
        val pm = ThemeContextHolder.getInstance().context.packageManager
        val filter = android.content.Intent(android.content.Intent.ACTION_MAIN, null)
        filter.addCategory(android.content.Intent.CATEGORY_LAUNCHER)
        val resInfos = pm.queryIntentActivities(filter, 0)
        // Several launcher activities can share one package, so this set keeps a single entry per
        // package name.
        val added = HashSet<String>()
        for (res in resInfos) {
            val pkgName = res.activityInfo.applicationInfo.packageName
            if (added.contains(pkgName)) continue
            added.add(pkgName)
            val appIcon = res.activityInfo.applicationInfo.loadIcon(pm)
            val appName = res.loadLabel(pm).toString()
            val versionName = pm.getPackageInfo(pkgName, 0).versionName
            appInfos.add(AppInfo(appIcon, appName, pkgName, versionName))
        }
        withContext(Dispatchers.Main) { updateAppCache(appInfos) }
    } catch (ignored: Exception) {
        // On any failure, returns the entries collected before the exception, without caching
        // them.
        return appInfos
    }
    return appInfos
}
