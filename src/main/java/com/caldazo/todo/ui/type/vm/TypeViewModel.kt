/*
 * Adds no members; the data source goes straight to BaseViewModel.
 */
package com.caldazo.todo.ui.type.vm

import com.caldazo.todo.ui.base.BaseViewModel
import data.DataSource

class TypeViewModel(dataSource: DataSource) : BaseViewModel(dataSource)
