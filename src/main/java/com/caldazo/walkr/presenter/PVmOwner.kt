package com.caldazo.walkr.presenter

import androidx.lifecycle.ViewModelProvider

/** A screen that supplies the factory its view models are made with. */
interface PVmOwner {
    fun factory(): ViewModelProvider.Factory
}
