/*
 * Shows PresenterModel rows in a RecyclerView, where a row's viewType picks both the layout to
 * inflate and the presenter that binds it. Each holder keeps one presenter, attached to its host
 * context and view when the holder is created, so binding a row only calls render with that row's
 * model.
 */
package com.caldazo.walkr.presenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/** A RecyclerView adapter over [PresenterModel] rows; each view type has its layout and presenter. */
abstract class PresenterAdapter : RecyclerView.Adapter<PresenterAdapter.Holder>() {

    private val items = ArrayList<PresenterModel>()

    @LayoutRes protected abstract fun getLayoutId(viewType: Int): Int

    protected abstract fun createPresenter(viewType: Int): BasePresenter

    fun getItems(): List<PresenterModel> = items

    fun setItems(items: List<PresenterModel>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun moveItem(from: Int, to: Int) {
        // Removing the row first shifts later rows down, so to is an index into the shorter list:
        // moving from 1 to 3 in A, B, C, D gives A, C, D, B.
        items.add(to, items.removeAt(from))
        notifyItemMoved(from, to)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(getLayoutId(viewType), parent, false)
        val presenter = createPresenter(viewType)
        presenter.attach(PresenterHost(parent.context), view)
        return Holder(view, presenter)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.presenter.render(items[position])
    }

    class Holder(view: View, val presenter: BasePresenter) : RecyclerView.ViewHolder(view)
}
