/*
 * Mirrors BaseActivity for list screens, with the same final factory and locale step, and also
 * supplies a fresh ListAdapter as the default adapter.
 */
package com.caldazo.todo.ui.base

import android.content.Context
import com.caldazo.todo.config.Config
import com.caldazo.todo.database.AppDatabase
import com.caldazo.todo.ui.common.ListAdapter
import com.caldazo.todo.ui.common.ViewModelFactory
import com.caldazo.walkr.util.LocaleUtils
import datasource.LocalDataSource
import com.caldazo.walkr.presenter.PVmOwner

abstract class BaseListActivity : com.caldazo.walkr.base.BaseListActivity(), PVmOwner {

    final override fun factory() = ViewModelFactory(
        LocalDataSource(AppDatabase.instance())
    )

    /**
     * Left open, unlike the other two overrides, so a list activity may swap in its own adapter.
     */
    override fun createAdapter() = ListAdapter()

    final override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        LocaleUtils.setLocale(this, Config.language())
    }
}
