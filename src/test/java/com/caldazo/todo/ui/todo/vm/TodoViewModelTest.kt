package com.caldazo.todo.ui.todo.vm

import androidx.lifecycle.LiveData
import com.caldazo.todo.database.AppDatabase
import com.caldazo.todo.ui.common.ViewModelFactory
import datasource.LocalDataSource
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TodoViewModelTest {

    /** Each screen builds its own factory and data source over the one database, as BaseActivity does. */
    private fun screen() = ViewModelFactory(LocalDataSource(AppDatabase.instance())).create(TodoViewModel::class.java)

    /** Observes the data as a screen would and returns a reader of its current value. */
    private fun <T> LiveData<T>.watch(): () -> T? {
        observeForever {}
        return { value }
    }

    @Test
    fun aWriteThroughAnyScreenReachesObserversAtOnceAndBookOrderIsStored() {
        val calendar = screen()
        val picker = screen()
        val books = calendar.books().watch()
        picker.addBook("A")
        picker.addBook("B")
        assertEquals(listOf("A", "B"), books()!!.map { it.name })
        picker.updateBooks(books()!!.reversed())
        assertEquals(listOf("B", "A"), books()!!.map { it.name })
        picker.addBook("C")
        assertEquals(listOf("B", "A", "C"), books()!!.map { it.name })
    }
}
