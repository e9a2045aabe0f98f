package datasource

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import com.caldazo.todo.database.AppDatabase
import com.caldazo.todo.database.bean.TodoBean
import com.caldazo.todo.database.entity.Book
import com.caldazo.todo.database.entity.Tag
import com.caldazo.todo.database.entity.Todo
import data.DataSource
import java.util.Date

/** The data source over the app's own SQLite database. */
class LocalDataSource(private val db: AppDatabase) : DataSource {

    /**
     * The WHERE clause gets one ? per non-null filter, so args line up in order; state=1 with
     * bookId=null gives "parent_id = 0 AND state = ?" with args ["1"].
     */
    override fun todos(state: Int?, bookId: Long?): List<TodoBean> {
        var where = "parent_id = 0"
        val args = ArrayList<String>()
        if (state != null) {
            where += " AND state = ?"
            args.add(state.toString())
        }
        if (bookId != null) {
            where += " AND book_id = ?"
            args.add(bookId.toString())
        }
        val books = books().associateBy { it.id }
        val tags = tags().associateBy { it.id }
        val todoTags = HashMap<Long, ArrayList<Tag>>()
        // Joined with tag so each todo's tags come in the tags' order.
        db.readableDatabase.rawQuery(
            "SELECT todo_id, tag_id FROM todo_tag JOIN tag ON tag.id = tag_id ORDER BY tag.sort_order, tag.id", null
        ).use { c ->
            while (c.moveToNext()) {
                // getValue cannot miss here: the join keeps only links whose tag row exists, and
                // tags() read every tag row.
                todoTags.getOrPut(c.getLong(0)) { ArrayList() }.add(tags.getValue(c.getLong(1)))
            }
        }
        val subTodos = readTodos("parent_id != 0", emptyArray()) { Todo() }.groupBy { it.parentId }
        return readTodos(where, args.toTypedArray()) { TodoBean() }.onEach {
            it.book = books[it.bookId] ?: Book()
            it.tags = todoTags[it.id] ?: emptyList()
            it.subTodos = subTodos[it.id] ?: emptyList()
        }
    }

    override fun subTodos(todoId: Long): List<Todo> = readTodos("parent_id = ?", arrayOf(todoId.toString())) { Todo() }

    override fun books(): List<Book> =
        readRows("SELECT id, name, color, img_name FROM book ORDER BY sort_order, id", emptyArray()) {
            Book(it.getLong(0), it.getString(1), it.getInt(2), it.getString(3))
        }

    override fun tags(): List<Tag> = readTags("ORDER BY sort_order, id", emptyArray())

    override fun tag(id: Long): Tag? = readTags("WHERE id = ?", arrayOf(id.toString())).firstOrNull()

    override fun insertTodo(todo: TodoBean): Long = inTransaction { w ->
        val id = w.insertOrThrow("todo", null, todoValues(todo, todo.book.id, 0))
        todo.tags.forEach {
            w.insertOrThrow("todo_tag", null, ContentValues().apply {
                put("todo_id", id)
                put("tag_id", it.id)
            })
        }
        todo.subTodos.forEach { w.insertOrThrow("todo", null, todoValues(it, todo.book.id, id)) }
        id
    }

    override fun insertBook(book: Book): Long = insertSorted("book", book.name, book.color, book.imgName)

    override fun insertTag(tag: Tag): Long = insertSorted("tag", tag.name, tag.color, tag.imgName)

    override fun saveBookOrder(books: List<Book>) = saveOrder("book", books.map { it.id })

    override fun saveTagOrder(tags: List<Tag>) = saveOrder("tag", tags.map { it.id })

    override fun deleteTag(tag: Tag) {
        inTransaction {
            it.delete("todo_tag", "tag_id = ?", arrayOf(tag.id.toString()))
            it.delete("tag", "id = ?", arrayOf(tag.id.toString()))
        }
    }

    override fun addObserver(observer: Runnable) = db.addObserver(observer)

    override fun removeObserver(observer: Runnable) = db.removeObserver(observer)

    private fun <T : Todo> readTodos(where: String, args: Array<String>, create: () -> T): List<T> = readRows(
        "SELECT id, title, book_id, parent_id, state, priority, repeat, plan_time, complete_time FROM todo WHERE $where ORDER BY id",
        args
    ) { c ->
        create().apply {
            id = c.getLong(0)
            title = c.getString(1)
            bookId = c.getLong(2)
            parentId = c.getLong(3)
            state = c.getInt(4)
            priority = c.getInt(5)
            repeat = c.getInt(6)
            // getLong on a NULL column yields 0, so isNull is checked first to keep an unset time
            // null; times are stored as epoch milliseconds.
            planTime = if (c.isNull(7)) null else Date(c.getLong(7))
            completeTime = if (c.isNull(8)) null else Date(c.getLong(8))
        }
    }

    private fun readTags(clause: String, args: Array<String>): List<Tag> =
        readRows("SELECT id, name, color, img_name FROM tag $clause", args) {
            Tag(it.getLong(0), it.getString(1), it.getInt(2), it.getString(3))
        }

    private fun <T> readRows(sql: String, args: Array<String>, read: (Cursor) -> T): List<T> =
        db.readableDatabase.rawQuery(sql, args).use { c ->
            val rows = ArrayList<T>()
            while (c.moveToNext()) rows.add(read(c))
            rows
        }

    private fun todoValues(todo: Todo, bookId: Long, parentId: Long) = ContentValues().apply {
        put("title", todo.title)
        put("book_id", bookId)
        put("parent_id", parentId)
        put("state", todo.state)
        put("priority", todo.priority)
        put("repeat", todo.repeat)
        put("plan_time", todo.planTime?.time)
        put("complete_time", todo.completeTime?.time)
    }

    /** Inserts a book or tag row after the last one in the order. */
    private fun insertSorted(table: String, name: String, color: Int, imgName: String): Long {
        val w = db.writableDatabase
        val id = w.insertOrThrow(table, null, ContentValues().apply {
            put("name", name)
            put("color", color)
            put("img_name", imgName)
            // The next slot is one past the highest sort_order, or 0 in an empty table; existing
            // orders 0, 1, 4 give 5.
            put("sort_order", DatabaseUtils.longForQuery(w, "SELECT COALESCE(MAX(sort_order) + 1, 0) FROM $table", null))
        })
        // This single insert runs outside inTransaction, so it notifies observers itself.
        db.notifyChanged()
        return id
    }

    /**
     * List position becomes sort_order: ids [7, 3] set 7 to 0 and 3 to 1, and rows not in the list
     * keep their old value.
     */
    private fun saveOrder(table: String, ids: List<Long>) = inTransaction { w ->
        ids.forEachIndexed { index, id ->
            w.update(table, ContentValues().apply { put("sort_order", index) }, "id = ?", arrayOf(id.toString()))
        }
    }

    private fun <T> inTransaction(write: (SQLiteDatabase) -> T): T {
        val w = db.writableDatabase
        w.beginTransaction()
        val result = try {
            // The transaction is marked successful only after write returns; if it throws,
            // endTransaction rolls back and the exception skips notifyChanged.
            write(w).also { w.setTransactionSuccessful() }
        } finally {
            w.endTransaction()
        }
        db.notifyChanged()
        return result
    }
}
