package com.caldazo.todo.ui.common

/** View types of the todo list rows (see [ListAdapter]). */
object ColorUtil {
    fun todoViewType(): Int = 666001

    fun todoWithSubsViewType(): Int = 666002

    fun footerViewType(): Int = 666005
}
