/*
 * Returns the cached app list wrapped in a new ArrayList that callers can extend.
 */
package com.caldazo.walkr.util

import com.caldazo.walkr.util.AppCache.AppInfo

suspend fun findAppCache(): ArrayList<AppInfo> {
    return ArrayList(AppCache.cachedAppInfos())
}
