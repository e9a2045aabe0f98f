package com.caldazo.todo.ui.calendar

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.TodoApp
import com.caldazo.todo.config.Config
import com.caldazo.todo.database.bean.TodoBean
import com.caldazo.todo.database.entity.Todo
import com.caldazo.todo.ui.common.TodoListUtils
import com.caldazo.todo.ui.popup.PopEntryTodo
import com.caldazo.todo.ui.todo.vm.TodoViewModel
import com.caldazo.todo.util.IconLoader
import com.caldazo.walkr.base.BaseAsyncFragment
import com.caldazo.walkr.popup.PopMenu
import com.caldazo.walkr.theme.ThemeCircleLayout
import com.caldazo.walkr.theme.ThemeCornerLayout
import com.caldazo.walkr.util.ViewInflater
import com.caldazo.walkr.util.dayText
import com.caldazo.walkr.util.daysBetween
import com.caldazo.walkr.util.getMonthEnd
import com.caldazo.walkr.util.getMonthStart
import com.caldazo.walkr.util.addDays
import com.caldazo.walkr.util.startOfDay
import com.caldazo.walkr.util.getWeekdayIndex
import com.caldazo.walkr.presenter.PVmOwner
import java.util.Calendar
import java.util.Date

class BannerMonthFragment : BaseAsyncFragment() {

    /**
     * Radii are converted to pixels once per fragment from the app context (20dp and 8dp) and read
     * by bindDayItem when it shapes day backgrounds.
     */
    private val cornerRadius = ViewInflater.dpToPx(TodoApp.instance(), 20f)
    private val smallRadius = ViewInflater.dpToPx(TodoApp.instance(), 8f)

    override fun getLayoutId(): Int {
        return R.layout.banner_calendar_month
    }

    override fun onViewReady() {
        // Requires an arguments bundle with a Date under "key_date"; without one, requireArguments
        // or the cast throws.
        val date = requireArguments().getSerializable("key_date") as Date

        // Cells are added row by row, so cell index = row * 7 + column; startIndex and the day
        // offsets below index straight into this 42-cell list.
        val days = ArrayList<ViewGroup>()
        days.add(root.findViewById(R.id.item_1_1))
        days.add(root.findViewById(R.id.item_1_2))
        days.add(root.findViewById(R.id.item_1_3))
        days.add(root.findViewById(R.id.item_1_4))
        days.add(root.findViewById(R.id.item_1_5))
        days.add(root.findViewById(R.id.item_1_6))
        days.add(root.findViewById(R.id.item_1_7))

        days.add(root.findViewById(R.id.item_2_1))
        days.add(root.findViewById(R.id.item_2_2))
        days.add(root.findViewById(R.id.item_2_3))
        days.add(root.findViewById(R.id.item_2_4))
        days.add(root.findViewById(R.id.item_2_5))
        days.add(root.findViewById(R.id.item_2_6))
        days.add(root.findViewById(R.id.item_2_7))

        days.add(root.findViewById(R.id.item_3_1))
        days.add(root.findViewById(R.id.item_3_2))
        days.add(root.findViewById(R.id.item_3_3))
        days.add(root.findViewById(R.id.item_3_4))
        days.add(root.findViewById(R.id.item_3_5))
        days.add(root.findViewById(R.id.item_3_6))
        days.add(root.findViewById(R.id.item_3_7))

        days.add(root.findViewById(R.id.item_4_1))
        days.add(root.findViewById(R.id.item_4_2))
        days.add(root.findViewById(R.id.item_4_3))
        days.add(root.findViewById(R.id.item_4_4))
        days.add(root.findViewById(R.id.item_4_5))
        days.add(root.findViewById(R.id.item_4_6))
        days.add(root.findViewById(R.id.item_4_7))

        days.add(root.findViewById(R.id.item_5_1))
        days.add(root.findViewById(R.id.item_5_2))
        days.add(root.findViewById(R.id.item_5_3))
        days.add(root.findViewById(R.id.item_5_4))
        days.add(root.findViewById(R.id.item_5_5))
        days.add(root.findViewById(R.id.item_5_6))
        days.add(root.findViewById(R.id.item_5_7))

        days.add(root.findViewById(R.id.item_6_1))
        days.add(root.findViewById(R.id.item_6_2))
        days.add(root.findViewById(R.id.item_6_3))
        days.add(root.findViewById(R.id.item_6_4))
        days.add(root.findViewById(R.id.item_6_5))
        days.add(root.findViewById(R.id.item_6_6))
        days.add(root.findViewById(R.id.item_6_7))

        // Any setting other than Calendar.SUNDAY gives Monday-first labels; the same setting goes
        // to getWeekdayIndex below, so header and cell offsets line up.
        if (Config.firstDayOfWeek() == Calendar.SUNDAY) {
            root.findViewById<TextView>(R.id.week_1).text = resources.getString(R.string.sun)
            root.findViewById<TextView>(R.id.week_2).text = resources.getString(R.string.mon)
            root.findViewById<TextView>(R.id.week_3).text = resources.getString(R.string.tue)
            root.findViewById<TextView>(R.id.week_4).text = resources.getString(R.string.wed)
            root.findViewById<TextView>(R.id.week_5).text = resources.getString(R.string.thu)
            root.findViewById<TextView>(R.id.week_6).text = resources.getString(R.string.fri)
            root.findViewById<TextView>(R.id.week_7).text = resources.getString(R.string.sat)
        } else {
            root.findViewById<TextView>(R.id.week_1).text = resources.getString(R.string.mon)
            root.findViewById<TextView>(R.id.week_2).text = resources.getString(R.string.tue)
            root.findViewById<TextView>(R.id.week_3).text = resources.getString(R.string.wed)
            root.findViewById<TextView>(R.id.week_4).text = resources.getString(R.string.thu)
            root.findViewById<TextView>(R.id.week_5).text = resources.getString(R.string.fri)
            root.findViewById<TextView>(R.id.week_6).text = resources.getString(R.string.sat)
            root.findViewById<TextView>(R.id.week_7).text = resources.getString(R.string.sun)
        }

        // The range starts on Config.monthStartDay() rather than the 1st, which is why it may span
        // two calendar months.
        val startDate = getMonthStart(Config.monthStartDay(), date)
        val endDate = getMonthEnd(Config.monthStartDay(), date)
        // Days in the range, which may span two calendar months of differing length
        val dayCount = daysBetween(endDate, startDate) + 1
        // Number of blank cells before the first day; e.g. 5 when weeks start Monday and the range
        // starts on a Saturday.
        val startIndex = getWeekdayIndex(Config.firstDayOfWeek(), startDate)

        // INVISIBLE rather than GONE keeps blank cells in the grid so later columns do not shift.
        for (index in 0 until startIndex) {
            days[index].findViewById<View>(R.id.item_corner_bg).visibility = View.INVISIBLE
            days[index].findViewById<View>(R.id.item_small).visibility = View.INVISIBLE
        }
        // Clamped to 42 so a range that fills the grid leaves the loop empty; with startIndex 5
        // and 31 days, cells 36 to 41 are blanked.
        for (index in Integer.min(startIndex + dayCount, days.size) until days.size) {
            days[index].findViewById<View>(R.id.item_corner_bg).visibility = View.INVISIBLE
            days[index].findViewById<View>(R.id.item_small).visibility = View.INVISIBLE
        }

        // 如果有第六行，则加上分割线
        if (startIndex + dayCount > 35) {
            root.findViewById<View>(R.id.line_6).visibility = View.VISIBLE
        } else {
            root.findViewById<View>(R.id.line_6).visibility = View.GONE
        }

        val todosOfDays = arrayListOf<ArrayList<TodoBean>>()
        // Assumes startIndex + dayCount is at most 42, the size of the grid.
        for (index in 0 until dayCount) {
            val dayItem = days[index + startIndex]
            todosOfDays.add(arrayListOf())
            val curDate = startOfDay(addDays(index, startDate))
            dayItem.findViewById<TextView>(R.id.item_date).text = dayText(curDate)
        }

        val viewModel: TodoViewModel = try {
            if (activity is PVmOwner) {
                val owner = activity as PVmOwner
                ViewModelProvider(requireActivity(), owner.factory()).get(TodoViewModel::class.java)
            } else {
                ViewModelProvider(requireActivity()).get(TodoViewModel::class.java)
            }
        } catch (e: Exception) {
            // Any exception from the lookups above falls back to a view model scoped to this
            // fragment alone.
            ViewModelProvider(this).get(TodoViewModel::class.java)
        }
        // Observed with the view's lifecycle, so a recreated view does not leave the old one
        // observing; each emission rebuilds every day's list from scratch.
        viewModel.allTodos().observe(viewLifecycleOwner) { todos: List<TodoBean> ->
            val filterTodos = TodoListUtils.filterInRange(todos, startDate, endDate)
            // Buckets are emptied rather than replaced because click listeners from earlier binds
            // hold references to these same lists.
            todosOfDays.forEach {
                it.clear()
            }
            filterTodos.forEach {
                // 根据完成状态, 来决定是加在当天还是完成时间
                val time = if (it.state == Todo.STATE_COMPLETE) it.completeTime else it.planTime
                if (time != null) {
                    todosOfDays[daysBetween(time, startDate)].add(it)
                }
            }
            todosOfDays.forEachIndexed { index: Int, todoList: ArrayList<TodoBean> ->
                bindDayItem(this@BannerMonthFragment, days[index + startIndex], todoList)
            }
        }
    }

    companion object {
        /**
         * Kept in the companion with the fragment passed in, which gives access to the radii, root
         * view and activity.
         */
        private fun bindDayItem(
            fragment: BannerMonthFragment,
            dayItem: ViewGroup,
            todos: ArrayList<TodoBean>
        ) {
            val bgCorner = dayItem.findViewById<ThemeCornerLayout>(R.id.item_corner_bg)
            val bgCount = dayItem.findViewById<View>(R.id.item_count_bg)
            val countText = dayItem.findViewById<TextView>(R.id.item_count)
            val bgSmall = dayItem.findViewById<View>(R.id.item_small)
            val bgSmallColor1 = dayItem.findViewById<View>(R.id.item_small_1_bg)
            val bgSmallColor2 = dayItem.findViewById<View>(R.id.item_small_2_bg)
            val bgSmallColor3 = dayItem.findViewById<View>(R.id.item_small_3_bg)
            val smallColor1 = dayItem.findViewById<ThemeCircleLayout>(R.id.item_small_1)
            val smallColor2 = dayItem.findViewById<ThemeCircleLayout>(R.id.item_small_2)
            val smallColor3 = dayItem.findViewById<ThemeCircleLayout>(R.id.item_small_3)
            // 如果记录不为空, 则显示文字个数
            if (todos.isNotEmpty()) {
                bgCorner.setCornerRadius(fragment.cornerRadius, fragment.smallRadius, fragment.cornerRadius, fragment.cornerRadius)
                bgCount.visibility = View.VISIBLE
                countText.text = Integer.min(todos.size, 99).toString()
                // 最多显示三种颜色
                bgSmall.visibility = View.VISIBLE
                // All three badges are hidden first because the cell may still show badges from an
                // earlier, larger bucket.
                bgSmallColor1.visibility = View.GONE
                bgSmallColor2.visibility = View.GONE
                bgSmallColor3.visibility = View.GONE
                if (todos.isNotEmpty()) {
                    bgSmallColor1.visibility = View.VISIBLE
                    smallColor1.setFixedColor(todos[0].book.color)
                    IconLoader.loadIcon(dayItem.findViewById(R.id.item_small_icon_1), todos[0].book.imgName)
                }
                if (todos.size > 1) {
                    bgSmallColor2.visibility = View.VISIBLE
                    smallColor2.setFixedColor(todos[1].book.color)
                    IconLoader.loadIcon(dayItem.findViewById(R.id.item_small_icon_2), todos[1].book.imgName)
                }
                if (todos.size > 2) {
                    bgSmallColor3.visibility = View.VISIBLE
                    smallColor3.setFixedColor(todos[2].book.color)
                    IconLoader.loadIcon(dayItem.findViewById(R.id.item_small_icon_3), todos[2].book.imgName)
                }
                // The listener captures the bucket list itself, so a later in-place refill changes
                // what a tap reads.
                dayItem.setOnClickListener { showTodoPopup(fragment, todos, it) }
            } else { // 如果记录为空, 则不显示文字个数
                // An empty day returns to four full-radius corners, with the count hidden and the
                // badge row collapsed.
                bgCorner.setCornerRadius(fragment.cornerRadius, fragment.cornerRadius, fragment.cornerRadius, fragment.cornerRadius)
                bgCount.visibility = View.INVISIBLE
                bgSmall.visibility = View.GONE
                dayItem.setOnClickListener(EmptyClickListener())
            }
        }

        private fun showTodoPopup(fragment: BannerMonthFragment, todos: List<TodoBean>, view: View) {
            val context = fragment.root.context
            val todo = todos[0]
            val showDate = if (todo.state == Todo.STATE_COMPLETE) todo.completeTime else todo.planTime
            val todoWindow = PopEntryTodo(context, showDate!!)
            // Reuses BannerWeekFragment's callback; the two trailing numbers are passed through
            // unchanged to PopMenu.show.
            PopMenu.show(todoWindow, fragment.requireActivity(), view, BannerWeekFragment.PopMenuCallback(), null, 5, 8)
        }
    }
}
