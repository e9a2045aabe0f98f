/*
 * Supplies every activity extending this class with a view-model factory built on the local
 * database data source, and passes Config.language() to LocaleUtils.setLocale when the base
 * context is attached.
 */
package com.caldazo.todo.ui.base

import android.content.Context
import com.caldazo.todo.config.Config
import com.caldazo.todo.database.AppDatabase
import com.caldazo.todo.ui.common.ViewModelFactory
import com.caldazo.walkr.base.ThemeActivity
import com.caldazo.walkr.util.LocaleUtils
import datasource.LocalDataSource
import com.caldazo.walkr.presenter.PVmOwner

abstract class BaseActivity : ThemeActivity(), PVmOwner {

    /**
     * Each call builds a new factory and data source object; final keeps subclasses on this data
     * source.
     */
    final override fun factory() = ViewModelFactory(
        LocalDataSource(AppDatabase.instance())
    )

    final override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        // Runs after super.attachBaseContext, so the base context is already in place when the
        // locale call is made.
        LocaleUtils.setLocale(this, Config.language())
    }
}
