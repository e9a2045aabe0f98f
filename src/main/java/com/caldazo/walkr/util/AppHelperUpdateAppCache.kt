/*
 * Replaces the cached app list with a new ArrayList copy of the given entries.
 */
package com.caldazo.walkr.util

import com.caldazo.walkr.util.AppCache.AppInfo

suspend fun updateAppCache(appInfos: List<AppInfo>) {
    AppCache.setAppInfos(ArrayList(appInfos))
}
