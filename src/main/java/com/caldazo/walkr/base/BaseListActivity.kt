package com.caldazo.walkr.base

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.caldazo.walkr.R
import com.caldazo.walkr.presenter.PresenterAdapter

/**
 * A list screen: sets the layout from [getLayoutRes], colours the toolbar and status bar, feeds the
 * layout's recycler_view with [createAdapter] (kept as [adapter]), then runs [setupViews] and [loadData].
 */
abstract class BaseListActivity : ThemeActivity() {

    lateinit var adapter: PresenterAdapter
        private set

    @LayoutRes protected abstract fun getLayoutRes(): Int

    protected abstract fun getToolbarColor(): Int

    protected abstract fun getStatusBarColor(): Int

    protected abstract fun createAdapter(): PresenterAdapter

    protected abstract fun setupViews()

    protected abstract fun loadData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutRes())
        window.statusBarColor = getStatusBarColor()
        // Not every list layout has a toolbar.
        findViewById<View?>(R.id.toolbar)?.setBackgroundColor(getToolbarColor())
        adapter = createAdapter()
        val listView = findViewById<RecyclerView>(R.id.recycler_view)
        listView.layoutManager = LinearLayoutManager(this)
        listView.adapter = adapter
        setupViews()
        loadData()
    }
}
