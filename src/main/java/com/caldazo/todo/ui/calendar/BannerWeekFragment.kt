package com.caldazo.todo.ui.calendar

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.caldazo.money.task.todo.list.meow.R
import com.caldazo.todo.TodoApp
import com.caldazo.todo.config.Config
import com.caldazo.todo.database.bean.TodoBean
import com.caldazo.todo.database.entity.Todo
import com.caldazo.todo.ui.calendar.vm.CalendarViewModel
import com.caldazo.todo.ui.common.TodoListUtils
import com.caldazo.todo.ui.popup.PopEntryTodo
import com.caldazo.todo.ui.todo.vm.TodoViewModel
import com.caldazo.todo.util.IconLoader
import com.caldazo.walkr.R as RB
import com.caldazo.walkr.base.BaseAsyncFragment
import com.caldazo.walkr.popup.PopMenu
import com.caldazo.walkr.presenter.PVmOwner
import com.caldazo.walkr.theme.ThemeCircleLayout
import com.caldazo.walkr.theme.ThemeContextHolder
import com.caldazo.walkr.theme.ThemeCornerLayout
import com.caldazo.walkr.theme.ThemeRectRelativeLayout
import com.caldazo.walkr.theme.ThemeTextView
import com.caldazo.walkr.util.addDays
import com.caldazo.walkr.util.dayText
import com.caldazo.walkr.util.getWeekdayIndex
import com.caldazo.walkr.util.isSameDay
import com.caldazo.walkr.util.weekEnd
import com.caldazo.walkr.util.weekStart
import com.caldazo.walkr.util.ViewInflater
import java.util.Calendar
import java.util.Date
import kotlin.math.min

/**
 * BannerWeekFragment 类是一个Fragment继承自BaseAsyncFragment，用于管理和显示一周的日历，并根据待办事项和日期显示相应的标记和颜色。
 */
class BannerWeekFragment : BaseAsyncFragment() {

    /**
     * Holds the mode constant compared against calendarMode and the static cell binder, which
     * takes the fragment instance only to read its corner radii.
     */
    companion object {
        /**
         * MODE_DEFAULT为默认常量，表示日期选中模式。
         */
        const val MODE_DEFAULT = 0

        /**
         * 绑定某一天的单元格：显示待办数量及前三个待办所属清单的颜色和图标。
         *
         * @param instance BannerWeekFragment 的实例。
         * @param parent   父布局。
         * @param data     当天的待办数据。
         */
        @JvmStatic
        fun bindDayCell(
            instance : BannerWeekFragment,
            parent: ViewGroup,
            data: ArrayList<TodoBean>,
        ) {
            val bg: ThemeCornerLayout = parent.findViewById(R.id.item_corner_bg)
            val mark: View = parent.findViewById(R.id.item_count_bg)
            val count: TextView = parent.findViewById(R.id.item_count)
            val small: View = parent.findViewById(R.id.item_small)
            val small1: View = parent.findViewById(R.id.item_small_1_bg)
            val small2: View = parent.findViewById(R.id.item_small_2_bg)
            val small3: View = parent.findViewById(R.id.item_small_3_bg)
            val color1: ThemeCircleLayout = parent.findViewById(R.id.item_small_1)
            val color2: ThemeCircleLayout = parent.findViewById(R.id.item_small_2)
            val color3: ThemeCircleLayout = parent.findViewById(R.id.item_small_3)

            // 设置背景
            if (data.isNotEmpty()) {
                // 当天有待办时，显示待办数量（最多99）以及前三个待办的清单颜色和图标。
                bg.setCornerRadius(
                    instance.largeCorner, instance.smallCorner,
                    instance.largeCorner, instance.largeCorner
                )
                mark.visibility = View.VISIBLE
                count.text = min(data.size, 99).toString()
                small.visibility = View.VISIBLE
                small1.visibility = View.GONE
                small2.visibility = View.GONE
                small3.visibility = View.GONE
                if (data.isNotEmpty()) {
                    small1.visibility = View.VISIBLE
                    color1.setFixedColor(data[0].book.color)

                    val icon1: View =parent.findViewById(R.id.item_small_icon_1)
                    IconLoader.loadIcon(icon1, data[0].book.imgName)
                }
                if (data.size > 1) {
                    small2.visibility = View.VISIBLE
                    color2.setFixedColor(data[1].book.color)

                    val icon2: View =parent.findViewById(R.id.item_small_icon_2)
                    IconLoader.loadIcon(icon2, data[1].book.imgName)
                }
                if (data.size > 2) {
                    small3.visibility = View.VISIBLE
                    color3.setFixedColor(data[2].book.color)

                    val icon3: View =parent.findViewById(R.id.item_small_icon_3)
                    IconLoader.loadIcon(icon3, data[2].book.imgName)
                }
            } else {
                // 当data为空时执行下面代码。
                // 四个角使用相同的圆角。
                bg.setCornerRadius(
                    instance.largeCorner, instance.largeCorner,
                    instance.largeCorner, instance.largeCorner
                )

                // INVISIBLE rather than GONE keeps the badge and indicator row taking up space, so
                // empty and non-empty cells keep the same layout size.
                mark.visibility = View.INVISIBLE
                small.visibility = View.INVISIBLE
            }
        }
    }


    /**
     * The radii are converted from dp to pixels once per fragment. A non-empty cell passes
     * smallCorner as the second of the four radii; an empty cell uses largeCorner for all four.
     */
    private val largeCorner = ViewInflater.dpToPx(TodoApp.instance(), 20f)
    private val smallCorner = ViewInflater.dpToPx(TodoApp.instance(), 8f)

    /**
     * 获取布局ID。
     *
     * @return 布局的资源ID。
     */
    override fun getLayoutId(): Int {
        return R.layout.banner_calendar_week
    }

    /**
     * The lint suppression covers the repeated findViewById calls with the same ids (item_date,
     * item_count and others) on different cell roots.
     */
    @SuppressLint("CutPasteId")
    override fun onViewReady() {
        // The ViewModel is looked up in activity scope, using the activity's PVmOwner factory when
        // it has one, so this page shares selectedDate and calendarMode with the activity. If the
        // lookup throws, it falls back to a fragment-scoped instance that shares nothing.
        val vmCalendar: CalendarViewModel = try {
            if (activity is PVmOwner) {
                ViewModelProvider(
                    requireActivity(),
                    (activity as PVmOwner).factory()
                )[CalendarViewModel::class.java]
            } else {
                ViewModelProvider(requireActivity())[CalendarViewModel::class.java]
            }
        } catch (ignored: Exception) {
            ViewModelProvider(this)[CalendarViewModel::class.java]
        }
        //定义视图组ArrayList
        val itemList = arrayListOf<ViewGroup>()
        itemList.add(root.findViewById(R.id.item_1))
        itemList.add(root.findViewById(R.id.item_2))
        itemList.add(root.findViewById(R.id.item_3))
        itemList.add(root.findViewById(R.id.item_4))
        itemList.add(root.findViewById(R.id.item_5))
        itemList.add(root.findViewById(R.id.item_6))
        itemList.add(root.findViewById(R.id.item_7))

        val itemDate = arrayListOf<Date>()

        //获取传递参数
        val targetDate = requireArguments().getSerializable("key_date") as Date
        // Both bounds depend on the configured first day, so the same targetDate can give
        // different weeks under Sunday-first and Monday-first settings.
        val weekFirstDay = weekStart(Config.firstDayOfWeek(), targetDate)
        val weekLastDay = weekEnd(Config.firstDayOfWeek(), targetDate)

        val weekDays = arrayListOf<ArrayList<TodoBean>>()
        for (i in 0 until 7) {
            weekDays.add(arrayListOf())
            // For example, if weekFirstDay is a Sunday, i = 3 gives that week's Wednesday, which
            // is bound to item_4.
            val currentDate: Date = addDays(i, weekFirstDay)
            val currentDateT: String =
                dayText(currentDate)
            itemDate.add(currentDate)
            val itemRoot = itemList[i]
            // Each listener captures its own currentDate from this loop pass, so every cell
            // reports its own day.
            itemRoot.setOnClickListener { view ->
                // 非日期选中模式时弹出待办菜单，否则切换选中日期
                val mode = vmCalendar.calendarMode().value
                if (mode == null || mode != MODE_DEFAULT) {
                    PopMenu.show(
                        PopEntryTodo(root.context, currentDate),
                        requireActivity(),
                        view,
                        PopMenuCallback(),
                        null,
                        5,
                        8
                    )
                } else {
                    // The !! assumes selectedDate already holds a value, and throws if it is null
                    // when a cell is tapped in default mode.
                    val lastDate = vmCalendar.selectedDate().value!!
                    val lastC = Calendar.getInstance()
                    lastC.time = lastDate
                    val currentC = Calendar.getInstance()
                    currentC.time = currentDate
                    val sY = lastC.get(Calendar.YEAR) == currentC.get(Calendar.YEAR)
                    val sM = lastC.get(Calendar.MONTH) == currentC.get(Calendar.MONTH)
                    val sD = lastC.get(Calendar.DAY_OF_MONTH) == currentC.get(Calendar.DAY_OF_MONTH)
                    // Comparing year, month and day means tapping the already selected day sets no
                    // new value, so the selectedDate observers are not re-run.
                    if (!(sY && sM && sD)) {
                        vmCalendar.selectedDate().value = currentDate
                    }
                }
            }
            val itemDateTV: TextView = itemRoot.findViewById(R.id.item_date)
            itemDateTV.text = currentDateT
            //当天是星期几(例如：周日/周一)
            val weekdayText: TextView = itemRoot.findViewById(R.id.item_week)
            // The label array below starts at Sunday, so the index is taken relative to
            // Calendar.SUNDAY whatever first day is configured.
            val week = getWeekdayIndex(Calendar.SUNDAY, currentDate)
            val res = ThemeContextHolder.getInstance().context
            val weeks = arrayOf(
                res.getString(RB.string.sun),
                res.getString(RB.string.mon),
                res.getString(RB.string.tue),
                res.getString(RB.string.wed),
                res.getString(RB.string.thu),
                res.getString(RB.string.fri),
                res.getString(RB.string.sat)
            )
            weekdayText.text = weeks[week]
        }

        val vmTodo: TodoViewModel = try {
            if (activity is PVmOwner) {
                ViewModelProvider(
                    requireActivity(),
                    (activity as PVmOwner).factory()
                )[TodoViewModel::class.java]
            } else {
                ViewModelProvider(requireActivity())[TodoViewModel::class.java]
            }
        } catch (ignored: Exception) {
            ViewModelProvider(this)[TodoViewModel::class.java]
        }
        vmTodo.allTodos().observe(viewLifecycleOwner, Observer { data: List<TodoBean> ->
            val beanList = TodoListUtils.filterInRange(data, weekFirstDay, weekLastDay)

            for (day in weekDays) {
                day.clear()
            }
            for (bean: TodoBean in beanList) {
                val tempDate: Date = if (bean.state == Todo.STATE_COMPLETE) {
                    bean.completeTime
                } else {
                    bean.planTime
                } ?: continue
                val calendar = Calendar.getInstance()
                calendar.time = tempDate

                val config = Config.firstDayOfWeek()
                // This turns DAY_OF_WEEK (Sunday = 1 … Saturday = 7) into a cell index.
                // Sunday-first: Wednesday 4 gives 3. Monday-first: Wednesday 4 gives 2, and Sunday
                // 1 gives -1, which wraps to 6, the last cell.
                val index =
                    if (config == Calendar.SUNDAY) {
                        // to sunday
                        calendar[Calendar.DAY_OF_WEEK] - 1
                    } else {
                        // to monday
                        val day = calendar[Calendar.DAY_OF_WEEK] - 2
                        if (day < 0) day + 7 else day
                    }
                weekDays[index].add(bean)
            }
            for ((index, day) in weekDays.withIndex()) {
                bindDayCell(this, itemList[index], day)
            }
        })

        // today is captured once, when the view is set up, and each selection change compares the
        // cells against that value.
        val today = Date()
        // The selected day takes precedence over today. For example, if today is selected it gets
        // the selected colors, not the today colors.
        vmCalendar.selectedDate().observe(viewLifecycleOwner, Observer { changeDate: Date ->
            val mode = vmCalendar.calendarMode().value
            // Outside MODE_DEFAULT the cell colors are left as they are.
            if (mode == MODE_DEFAULT) {
                for ((index, date) in itemDate.withIndex()) {
                    val root = itemList[index]
                    val bg: ThemeCornerLayout = root.findViewById(R.id.item_corner_bg)
                    val dateText: ThemeTextView = root.findViewById(R.id.item_date)
                    val mark: ThemeRectRelativeLayout = root.findViewById(R.id.item_count_bg)
                    val count: ThemeTextView = root.findViewById(R.id.item_count)
                    // 处理当前选择
                    if (isSameDay(date, changeDate)) {
                        bg.setColorMode(2)
                        dateText.setColorMode(0)
                        mark.setColorMode(4)
                        count.setColorMode(0)
                    } else {
                        // 当前可匹配到今天
                        if (isSameDay(date, today)) {
                            bg.setColorMode(5)
                            dateText.setColorMode(0)
                            mark.setColorMode(6)
                            count.setColorMode(0)
                        } else {
                            bg.setColorMode(0)
                            dateText.setColorMode(5)
                            mark.setColorMode(1)
                            count.setColorMode(5)
                        }
                    }
                }
            }
        })
    }

    class PopMenuCallback : PopMenu.Listener {
        override fun onSelected(data: Any?) {
        }

        override fun onSelectedList(data: List<Any?>) {
        }
    }
}
