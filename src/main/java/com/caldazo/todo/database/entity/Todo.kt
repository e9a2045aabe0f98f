package com.caldazo.todo.database.entity

import java.io.Serializable
import java.util.Date

/**
 * One to-do row. A sub-todo is a Todo whose parentId is the id of its todo; a top-level todo has
 * parentId 0.
 */
open class Todo(
    var id: Long = 0,
    var title: String = "",
    var bookId: Long = 0,
    var parentId: Long = 0,
    var state: Int = STATE_ONGOING,
    var priority: Int = PRIORITY_NORMAL,
    var repeat: Int = REPEAT_NONE,
    var planTime: Date? = null,
    var completeTime: Date? = null
) : Serializable {

    companion object {
        const val STATE_ONGOING = 0
        const val STATE_COMPLETE = 1

        const val PRIORITY_NORMAL = 0
        const val PRIORITY_LOW = 1
        const val PRIORITY_MIDDLE = 2
        const val PRIORITY_HIGH = 3

        const val REPEAT_NONE = 0
        const val REPEAT_DAY = 1
        const val REPEAT_WEEK = 2
        const val REPEAT_MONTH = 3
        const val REPEAT_YEAR = 4
    }
}
