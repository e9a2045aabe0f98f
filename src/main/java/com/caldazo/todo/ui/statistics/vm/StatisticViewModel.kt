/*
 * Adds no members; the data source goes straight to BaseViewModel.
 */
package com.caldazo.todo.ui.statistics.vm

import com.caldazo.todo.ui.base.BaseViewModel
import data.DataSource

class StatisticViewModel(dataSource: DataSource) : BaseViewModel(dataSource)
