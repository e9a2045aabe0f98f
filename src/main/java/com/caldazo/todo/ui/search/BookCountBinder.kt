package com.caldazo.todo.ui.search

import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import com.caldazo.money.task.todo.list.meow.R

/** Shows the count of a book's todos in its row, or hands each value to a lambda. */
class BookCountBinder private constructor(private val row: ViewGroup?, private val onValue: ((Any?) -> Unit)?) : Observer<Any?> {

    /** Shows the size of each list observed in [row]'s item_num. */
    constructor(row: ViewGroup, kind: Int) : this(row, null)

    constructor(onValue: (Any?) -> Unit, kind: Int) : this(null, onValue)

    override fun onChanged(t: Any?) {
        if (onValue != null) onValue.invoke(t) else row!!.findViewById<TextView>(R.id.item_num).text = (t as List<*>).size.toString()
    }
}
