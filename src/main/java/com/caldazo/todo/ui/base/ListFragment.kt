/*
 * Fixes every list fragment's adapter to a fresh ListAdapter.
 */
package com.caldazo.todo.ui.base

import com.caldazo.todo.ui.common.ListAdapter
import com.caldazo.walkr.base.BaseListFragment

abstract class ListFragment : BaseListFragment() {
    final override fun createAdapter() = ListAdapter()
}
