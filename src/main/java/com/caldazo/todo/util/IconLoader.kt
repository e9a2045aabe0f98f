package com.caldazo.todo.util

import android.view.View
import android.widget.ImageView
import com.caldazo.money.task.todo.list.meow.R

/** Book and tag icons, by the image name they store. */
object IconLoader {

    /** Shows the drawable named [imgName] in the ImageView [view]; a name without art ("" too) shows icon_default. */
    fun loadIcon(view: View, imgName: String) {
        val id = if (imgName.isEmpty()) 0 else view.resources.getIdentifier(imgName, "drawable", view.context.packageName)
        (view as ImageView).setImageResource(if (id != 0) id else R.drawable.icon_default)
    }
}
