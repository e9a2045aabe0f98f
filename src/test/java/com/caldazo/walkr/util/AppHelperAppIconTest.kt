/*
 * Checks that appIcon hands back the very drawable the package manager holds for a known package,
 * and null for a package that is not installed.
 */
package com.caldazo.walkr.util

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppHelperAppIconTest {

    @Test
    fun iconOfThisAppAndNoneForAnUnknownPackage() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric's package manager knows an app's icon only once it is given one: the manifest's
        val icon = app.getDrawable(app.applicationInfo.icon)!!
        shadowOf(app.packageManager).setApplicationIcon(app.packageName, icon)
        // assertSame requires the same instance, not an equal copy or a fresh load.
        assertSame(icon, appIcon(app.packageName))
        assertNull(appIcon("com.example.no.such.app"))
    }
}
