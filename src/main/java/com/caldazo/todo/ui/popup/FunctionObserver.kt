package com.caldazo.todo.ui.popup

import androidx.lifecycle.Observer

/** Hands each value to [onValue]. */
class FunctionObserver<T>(private val onValue: (T) -> Unit, kind: Int) : Observer<T> {
    override fun onChanged(t: T) = onValue(t)
}
