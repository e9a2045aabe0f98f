package com.caldazo.todo.ui.base

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import data.DataSource

abstract class BaseViewModel(private val dataSource: DataSource) : ViewModel() {

    fun repository(): DataSource = dataSource

    /**
     * [load]'s result as LiveData: loaded when the first observer comes, and again after every
     * write to the data source while anyone observes it.
     */
    protected fun <T> query(load: (DataSource) -> T): LiveData<T> = object : LiveData<T>(), Runnable {
        override fun onActive() {
            dataSource.addObserver(this)
            run()
        }

        override fun onInactive() = dataSource.removeObserver(this)

        override fun run() {
            val result = load(dataSource)
            // A write off the main thread (e.g. a restore) hands its result over to the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) value = result else postValue(result)
        }
    }
}
