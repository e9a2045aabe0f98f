package com.caldazo.todo.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.caldazo.todo.TodoApp
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's SQLite database, the file [NAME] in the app's databases directory. Every data source
 * over it tells the observers here after each write, so a write through one screen's data source
 * reaches the lists of every screen.
 */
class AppDatabase private constructor(private val app: Context) : SQLiteOpenHelper(app, NAME, null, 1) {

    private val observers = CopyOnWriteArrayList<Runnable>()

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE book (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, color INTEGER NOT NULL, img_name TEXT NOT NULL, sort_order INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE tag (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, color INTEGER NOT NULL, img_name TEXT NOT NULL, sort_order INTEGER NOT NULL)")
        db.execSQL(
            "CREATE TABLE todo (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL, book_id INTEGER NOT NULL, " +
                "parent_id INTEGER NOT NULL, state INTEGER NOT NULL, priority INTEGER NOT NULL, repeat INTEGER NOT NULL, " +
                "plan_time INTEGER, complete_time INTEGER)"
        )
        db.execSQL("CREATE TABLE todo_tag (todo_id INTEGER NOT NULL, tag_id INTEGER NOT NULL, PRIMARY KEY (todo_id, tag_id))")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun addObserver(observer: Runnable) {
        observers.add(observer)
    }

    fun removeObserver(observer: Runnable) {
        observers.remove(observer)
    }

    fun notifyChanged() {
        observers.forEach { it.run() }
    }

    /** The database file's bytes, every write in them: the connection is closed first; the next query reopens it. */
    @Synchronized
    fun bytes(): ByteArray {
        readableDatabase
        close()
        return app.getDatabasePath(NAME).readBytes()
    }

    /** Puts a backup's [bytes] in place of the database; the observers then read from it. */
    fun replaceWith(bytes: ByteArray) {
        synchronized(this) {
            close()
            val file = app.getDatabasePath(NAME)
            listOf("-journal", "-wal", "-shm").forEach { File(file.path + it).delete() }
            file.writeBytes(bytes)
        }
        notifyChanged()
    }

    companion object {
        const val NAME = "todo.db"

        @Volatile
        private var db: AppDatabase? = null

        /** The one database of the running application (a test's new application gets its own). */
        @JvmStatic
        fun instance(): AppDatabase {
            val app = TodoApp.instance()
            return db?.takeIf { it.app === app } ?: synchronized(this) {
                db?.takeIf { it.app === app } ?: AppDatabase(app).also { db = it }
            }
        }
    }
}
