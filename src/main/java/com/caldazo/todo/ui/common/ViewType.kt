package com.caldazo.todo.ui.common

/** View type of the book and tag manager rows (see [ListAdapter]). */
object ViewType {
    fun tagManager(): Int = 1000
}
