/*
 * Joins several LiveData sources into one callback. The callback fires once every source has
 * delivered a value, then again on each later value from any source, and always receives the
 * latest value of every source.
 */
package com.caldazo.walkr.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

/** Observes several LiveData together: calls back once each has a value, then on every change of any. */
object Obs {

    interface Callback2 {
        fun onChanged(value1: Any?, value2: Any?)
    }

    interface Callback4 {
        fun onChanged(value1: Any?, value2: Any?, value3: Any?, value4: Any?)
    }

    @Suppress("UNCHECKED_CAST")
    fun <A, B, C> observe(owner: LifecycleOwner, a: LiveData<A>, b: LiveData<B>, c: LiveData<C>, callback: (A, B, C) -> Unit) =
        observeAll(owner, listOf(a, b, c)) { callback(it[0] as A, it[1] as B, it[2] as C) }

    fun observe2(owner: LifecycleOwner, a: LiveData<*>, b: LiveData<*>, callback: Callback2) =
        observeAll(owner, listOf(a, b)) { callback.onChanged(it[0], it[1]) }

    fun observe4(owner: LifecycleOwner, a: LiveData<*>, b: LiveData<*>, c: LiveData<*>, d: LiveData<*>, callback: Callback4) =
        observeAll(owner, listOf(a, b, c, d)) { callback.onChanged(it[0], it[1], it[2], it[3]) }

    private fun observeAll(owner: LifecycleOwner, sources: List<LiveData<*>>, callback: (List<Any?>) -> Unit) {
        // These arrays hold the latest value and whether it has arrived, by source index, and
        // every observer registered below shares them.
        val values = arrayOfNulls<Any>(sources.size)
        val received = BooleanArray(sources.size)
        sources.forEachIndexed { index, source ->
            source.observe(owner) { value ->
                values[index] = value
                received[index] = true
                // A null value still counts as received, so a source holding null does not hold
                // back the callback.
                if (received.all { it }) {
                    callback(values.toList())
                }
            }
        }
    }
}
