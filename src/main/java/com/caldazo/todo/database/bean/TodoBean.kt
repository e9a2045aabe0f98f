package com.caldazo.todo.database.bean

import com.caldazo.todo.database.entity.Book
import com.caldazo.todo.database.entity.Tag
import com.caldazo.todo.database.entity.Todo

/** A top-level todo with its book, its tags and its sub-todos. */
class TodoBean(
    var book: Book = Book(),
    var tags: List<Tag> = emptyList(),
    var subTodos: List<Todo> = emptyList()
) : Todo()
