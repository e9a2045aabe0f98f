package com.caldazo.todo.ui.popup

import androidx.lifecycle.Observer

/** Hands a restore's result to [onResult]. */
class RestoreObserver(private val onResult: (Any?) -> Unit, kind: Int) : Observer<Any?> {
    override fun onChanged(t: Any?) = onResult(t)
}
