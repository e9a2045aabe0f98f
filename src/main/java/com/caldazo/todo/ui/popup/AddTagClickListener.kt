package com.caldazo.todo.ui.popup

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.ui.common.showAddDialog

/** The add row of the tag popup: closes the popup and asks for the new tag's name. */
class AddTagClickListener(private val row: ViewGroup, private val popup: PopEntryTag) : View.OnClickListener {
    override fun onClick(v: View) {
        popup.dismiss()
        showAddDialog(row.context as FragmentActivity, R.string.add_tag) { addTag(it) }
    }
}
