package com.caldazo.walkr.presenter

/**
 * One row of a presenter list: the bound [data], the [viewType] that picks the row's presenter and
 * layout, the [owner] that shows the list (a picker, or null) and an [extra] value.
 */
class PresenterModel(val data: Any?, val viewType: Int, val owner: Any?, val extra: Any?)
