package com.caldazo.walkr.util

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppHelperAppIconTest {

    @Test
    fun iconOfThisAppAndNoneForAnUnknownPackage() = runBlocking {
        assertNotNull(appIcon(RuntimeEnvironment.getApplication().packageName))
        assertNull(appIcon("com.example.no.such.app"))
    }
}
