package data

import com.caldazo.todo.database.bean.TodoBean
import com.caldazo.todo.database.entity.Book
import com.caldazo.todo.database.entity.Tag
import com.caldazo.todo.database.entity.Todo

/**
 * The app's data, as the view models read and write it. After each write the data source runs
 * every observer added with [addObserver].
 */
interface DataSource {

    /** Top-level todos, oldest first, in [state] (every state when null) and in [bookId] (every book when null). */
    fun todos(state: Int? = null, bookId: Long? = null): List<TodoBean>

    /** The sub-todos of the todo [todoId], oldest first. */
    fun subTodos(todoId: Long): List<Todo>

    /** Books in their saved order. */
    fun books(): List<Book>

    /** Tags in their saved order. */
    fun tags(): List<Tag>

    fun tag(id: Long): Tag?

    /** Inserts the todo in its book, with its tags and its sub-todos; returns its id. */
    fun insertTodo(todo: TodoBean): Long

    /** Inserts the book at the end of the order; returns its id. */
    fun insertBook(book: Book): Long

    /** Inserts the tag at the end of the order; returns its id. */
    fun insertTag(tag: Tag): Long

    /** Stores [books]' list order as the books' order. */
    fun saveBookOrder(books: List<Book>)

    /** Stores [tags]' list order as the tags' order. */
    fun saveTagOrder(tags: List<Tag>)

    /** Deletes the tag and takes it off its todos; the todos stay. */
    fun deleteTag(tag: Tag)

    fun addObserver(observer: Runnable)

    fun removeObserver(observer: Runnable)
}
