package com.caldazo.todo.database.entity

import java.io.Serializable

/** A label on todos; a todo has any number of tags, shown in the order the user sorted them. */
class Tag(
    var id: Long = 0,
    var name: String = "",
    var color: Int = 0xFFE8913A.toInt(),
    var imgName: String = ""
) : Serializable
