package com.caldazo.walkr.base

import androidx.fragment.app.FragmentActivity

/** The library's base activity, host of its themed views (CalendarDayView runs its work in its lifecycleScope). */
open class ThemeActivity : FragmentActivity()
