/*
 * Shows the pop_more layout as a popup, adding no data, items or behavior of its own.
 */
package com.caldazo.todo.ui.popup

import android.content.Context
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.walkr.popup.PopBase

class PopOptionMore(context: Context) : PopBase(context) {
    override fun getLayoutId(): Int {
        return R.layout.pop_more
    }
}
