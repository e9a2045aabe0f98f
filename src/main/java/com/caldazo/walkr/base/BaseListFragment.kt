/*
 * Inflates the layout without attaching it. Once the view exists, it creates and stores the
 * adapter, then gives the layout's recycler_view a vertical LinearLayoutManager and that adapter
 * before setupViews and loadData run. Both hooks can therefore use adapter.
 */
package com.caldazo.walkr.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.caldazo.walkr.R
import com.caldazo.walkr.presenter.PresenterAdapter

/**
 * A list fragment: inflates [getLayoutRes], feeds its recycler_view with [createAdapter] (kept as
 * [adapter]), then runs [setupViews] and [loadData].
 */
abstract class BaseListFragment : Fragment() {

    /**
     * Reading this before onViewCreated throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: PresenterAdapter
        private set

    @LayoutRes protected abstract fun getLayoutRes(): Int

    protected abstract fun createAdapter(): PresenterAdapter

    protected abstract fun setupViews()

    protected abstract fun loadData()

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutRes(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = createAdapter()
        val listView = view.findViewById<RecyclerView>(R.id.recycler_view)
        listView.layoutManager = LinearLayoutManager(view.context)
        listView.adapter = adapter
        setupViews()
        loadData()
    }
}
