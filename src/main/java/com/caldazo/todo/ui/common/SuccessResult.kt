package com.caldazo.todo.ui.common

/** The result of a backup or restore that went through; a failed one gives the exception it ended with. */
object SuccessResult
