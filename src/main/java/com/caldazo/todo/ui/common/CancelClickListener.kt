package com.caldazo.todo.ui.common

import android.view.View
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.ui.picker.BookPicker
import com.caldazo.walkr.base.BasePicker

/** The add row of the book or tag manager: asks for the new book's or tag's name. */
class CancelClickListener(private val picker: BasePicker) : View.OnClickListener {
    override fun onClick(v: View) {
        if (picker is BookPicker) showAddDialog(picker.requireActivity(), R.string.add_book) { addBook(it) }
        else showAddDialog(picker.requireActivity(), R.string.add_tag) { addTag(it) }
    }
}
