package com.caldazo.todo.ui.popup

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.ui.common.showAddDialog

/** The add row of the book popup: closes the popup and asks for the new book's name. */
class AddBookClickListener(private val row: ViewGroup, private val popup: PopEntryBook) : View.OnClickListener {
    override fun onClick(v: View) {
        popup.dismiss()
        showAddDialog(row.context as FragmentActivity, R.string.add_book) { addBook(it) }
    }
}
