package com.caldazo.todo.ui.todo.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.caldazo.todo.database.bean.TodoBean
import com.caldazo.todo.database.entity.Book
import com.caldazo.todo.database.entity.Tag
import com.caldazo.todo.database.entity.Todo
import com.caldazo.todo.ui.base.BaseViewModel
import data.DataSource

/** Todos, books and tags for the calendar, list screens, pickers and popups. */
class TodoViewModel(dataSource: DataSource) : BaseViewModel(dataSource) {

    private val undone = query { it.todos(Todo.STATE_ONGOING) }
    private val done = query { it.todos(Todo.STATE_COMPLETE) }
    private val all = query { it.todos() }
    private val books = query { it.books() }
    private val tags = query { it.tags() }

    /** The list screens set it each time they open. */
    private val sortStyle = MutableLiveData("todo_sort_none")

    fun undoneTodos(): LiveData<List<TodoBean>> = undone

    fun doneTodos(): LiveData<List<TodoBean>> = done

    fun allTodos(): LiveData<List<TodoBean>> = all

    fun books(): LiveData<List<Book>> = books

    fun tags(): LiveData<List<Tag>> = tags

    /** Follows the stored tag; null once it is deleted. */
    fun tagById(id: Long): LiveData<Tag?> = query { it.tag(id) }

    /** The book's ongoing todos, as the book entry counts them. */
    fun bookTodos(bookId: Long): LiveData<List<TodoBean>> = query { it.todos(Todo.STATE_ONGOING, bookId) }

    fun subTodos(todoId: Long): LiveData<List<Todo>> = query { it.subTodos(todoId) }

    fun sortStyle(): MutableLiveData<String> = sortStyle

    fun updateBooks(books: List<Book>) = repository().saveBookOrder(books)

    fun saveTagOrder(tags: List<Tag>) = repository().saveTagOrder(tags)

    fun addBook(name: String) {
        repository().insertBook(Book(name = name))
    }

    fun addTag(name: String) {
        repository().insertTag(Tag(name = name))
    }
}
