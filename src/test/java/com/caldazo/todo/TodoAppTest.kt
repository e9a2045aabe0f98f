package com.caldazo.todo

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TodoAppTest {
    @Test
    fun manifestApplicationIsTodoApp() {
        assertSame(RuntimeEnvironment.getApplication(), TodoApp.instance())
    }
}
