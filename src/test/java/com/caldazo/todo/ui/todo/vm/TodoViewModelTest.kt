package com.caldazo.todo.ui.todo.vm

import androidx.lifecycle.LiveData
import com.caldazo.todo.database.AppDatabase
import com.caldazo.todo.database.bean.TodoBean
import com.caldazo.todo.database.entity.Book
import com.caldazo.todo.database.entity.Tag
import com.caldazo.todo.database.entity.Todo
import com.caldazo.todo.ui.common.ViewModelFactory
import datasource.LocalDataSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
    fun listsSplitOngoingAndCompleteTodosWithTheirBookTagsAndSubTodos() {
        val vm = screen()
        val source = vm.repository()
        val undone = vm.undoneTodos().watch()
        val done = vm.doneTodos().watch()
        val all = vm.allTodos().watch()
        val work = Book(source.insertBook(Book(name = "Work")))
        val home = Book(source.insertBook(Book(name = "Home")))
        val urgent = Tag(source.insertTag(Tag(name = "urgent")))
        val id = source.insertTodo(TodoBean(work, listOf(urgent), listOf(Todo(title = "draft"))).apply { title = "write" })
        source.insertTodo(TodoBean(home).apply { title = "sent"; state = Todo.STATE_COMPLETE })

        assertEquals(listOf("write"), undone()!!.map { it.title })
        assertEquals(listOf("sent"), done()!!.map { it.title })
        assertEquals(listOf("write", "sent"), all()!!.map { it.title })
        val bean = undone()!![0]
        assertEquals("Work", bean.book.name)
        assertEquals(listOf("urgent"), bean.tags.map { it.name })
        assertEquals(listOf("draft"), bean.subTodos.map { it.title })
        assertEquals(listOf("draft"), vm.subTodos(id).watch()()!!.map { it.title })
        assertEquals(listOf("write"), vm.bookTodos(work.id).watch()()!!.map { it.title })
        assertEquals(0, vm.bookTodos(home.id).watch()()!!.size)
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

    @Test
    fun tagOrderRenameAndDeleteReachTagsTodosAndTagById() {
        val vm = screen()
        val tags = vm.tags().watch()
        val undone = vm.undoneTodos().watch()
        vm.addTag("x")
        vm.addTag("y")
        val (x, y) = tags()!!
        vm.repository().insertTodo(TodoBean(Book(vm.repository().insertBook(Book())), listOf(x, y)))
        vm.saveTagOrder(listOf(y, x))
        assertEquals(listOf("y", "x"), tags()!!.map { it.name })
        assertEquals(listOf("y", "x"), undone()!![0].tags.map { it.name })

        val byId = vm.tagById(x.id).watch()
        vm.repository().updateTag(x.apply { name = "z" })
        assertEquals("z", byId()!!.name)

        vm.repository().deleteTag(x)
        assertNull(byId())
        assertEquals(listOf("y"), tags()!!.map { it.name })
        assertEquals(listOf("y"), undone()!!.single().tags.map { it.name })
    }
}
