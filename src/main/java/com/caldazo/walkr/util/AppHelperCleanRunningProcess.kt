/*
 * Asks the activity manager to kill background processes for the packages behind each cached
 * running process, and swallows any exception.
 */
package com.caldazo.walkr.util

import android.app.ActivityManager
import android.content.Context

suspend fun cleanRunningProcess(context: Context) {
    try {
        val am = context.getSystemService(
            Context.ACTIVITY_SERVICE
        ) as ActivityManager
        val runningProcesses = AppCache.runningProcesses(context)
        for (i in runningProcesses.indices) {
            val pkgList = runningProcesses[i].pkgList
            // A process with a package list has each listed package killed; otherwise one package
            // name is derived from its process name.
            if (pkgList != null) {
                for (pkg in pkgList) {
                    am.killBackgroundProcesses(pkg)
                }
                continue
            }
            am.killBackgroundProcesses(AppCache.packageNameOf(runningProcesses[i].processName))
        }
    } catch (ignore: Exception) {
    }
}
