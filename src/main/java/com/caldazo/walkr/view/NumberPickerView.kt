package com.caldazo.walkr.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import picker.PickerAdapter

/** A scrolling list of numbers, one picked at a time; its rows come from a [PickerAdapter]. */
class NumberPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {

    private val list = LinearLayout(context)
    private var adapter: PickerAdapter? = null
    private var itemHeight = 0
    private var selected = -1

    init {
        list.orientation = LinearLayout.VERTICAL
        addView(list)
    }

    /** Shows every row of [adapter], each [itemHeight] pixels high. */
    fun bindAdapter(adapter: PickerAdapter, itemHeight: Int) {
        this.adapter = adapter
        this.itemHeight = itemHeight
        list.removeAllViews()
        selected = -1
        for (position in 0 until adapter.getItemCount()) {
            val row = adapter.createView(list)
            adapter.bindView(position, row)
            row.setOnClickListener { selectPosition(position) }
            list.addView(row, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight))
        }
    }

    /** Picks the row at [position], as a tap on it does, and scrolls it to the middle. */
    fun selectPosition(position: Int) {
        val adapter = adapter ?: return
        if (selected in 0 until list.childCount) {
            adapter.recycleView(list.getChildAt(selected))
        }
        selected = position
        adapter.onItemClick(position, list.getChildAt(position))
        post { smoothScrollTo(0, position * itemHeight - (height - itemHeight) / 2) }
    }
}
