package com.caldazo.todo.ui.search

import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import com.caldazo.money.task.todo.list.meow.R

/** Shows the size of each observed list of a book's todos in [row]'s item_num. */
class BookCountBinder(private val row: ViewGroup) : Observer<List<*>> {
    override fun onChanged(t: List<*>) {
        row.findViewById<TextView>(R.id.item_num).text = t.size.toString()
    }
}
