package com.caldazo.todo.database.entity

import java.io.Serializable

/** A list that todos belong to; books are shown in the order the user sorted them. */
class Book(
    var id: Long = 0,
    var name: String = "",
    var color: Int = 0xFF4A90D9.toInt(),
    var imgName: String = ""
) : Serializable
