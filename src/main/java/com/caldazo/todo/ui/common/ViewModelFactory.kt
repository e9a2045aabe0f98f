/*
 * Builds the app's view models for ViewModelProvider and hands each known type the single data
 * source given to the factory, so all of them share it. create tests the requested class against
 * six view model types in order and falls back to reflection for any other class.
 */
package com.caldazo.todo.ui.common

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.caldazo.todo.ui.calendar.vm.CalendarViewModel
import com.caldazo.todo.ui.home.HomeViewModel
import com.caldazo.todo.ui.setting.vm.SettingViewModel
import com.caldazo.todo.ui.statistics.vm.StatisticViewModel
import com.caldazo.todo.ui.todo.vm.TodoViewModel
import com.caldazo.todo.ui.type.vm.TypeViewModel
import data.DataSource
import datasource.LocalDataSource

class ViewModelFactory(dataSource: LocalDataSource) : ViewModelProvider.Factory {
    private val dataSource: DataSource = dataSource

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Branches are tried top to bottom and the first match wins; isAssignableFrom also matches
        // when modelClass is a supertype, so a request for BaseViewModel yields a HomeViewModel.
        return when {
            modelClass.isAssignableFrom(HomeViewModel::class.java) -> {
                HomeViewModel(dataSource) as T
            }
            modelClass.isAssignableFrom(TodoViewModel::class.java) -> {
                TodoViewModel(dataSource) as T
            }
            modelClass.isAssignableFrom(CalendarViewModel::class.java) -> {
                CalendarViewModel(dataSource) as T
            }
            modelClass.isAssignableFrom(SettingViewModel::class.java) -> {
                SettingViewModel(dataSource) as T
            }
            modelClass.isAssignableFrom(StatisticViewModel::class.java) -> {
                StatisticViewModel(dataSource) as T
            }
            modelClass.isAssignableFrom(TypeViewModel::class.java) -> {
                TypeViewModel(dataSource) as T
            }
            else -> {
                // Any other class is built through its no-argument constructor, without the data
                // source.
                modelClass.newInstance() as T
            }
        }
    }
}
