/*
 * A month calendar picker drawn entirely on a canvas, with a header of year and month back/forward
 * buttons around a title, a weekday row, a grid of five or six day rows, and a footer with a time
 * box, cancel and confirm. updateTime builds the month's day labels and empty hit rects off the
 * main thread, then publishes them on the main thread and resizes the view. onDraw lays every rect
 * out again on each draw, and the touch listener hit-tests those same rects, so taps only work
 * after a draw has run. A tap counts only when press and release fall in the same area. Navigation
 * and day taps go back through updateTime before the listener is told. Theme callbacks recolor the
 * paints and repaint.
 */
package com.caldazo.walkr.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.LightingColorFilter
import android.graphics.Paint
import android.graphics.Paint.ANTI_ALIAS_FLAG
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.lifecycle.lifecycleScope

import com.caldazo.walkr.R
import com.caldazo.walkr.base.ThemeActivity
import com.caldazo.walkr.theme.ThemeManager
import com.caldazo.walkr.util.formatTime
import com.caldazo.walkr.util.formatYearMonth
import com.caldazo.walkr.util.getDayOfMonth
import com.caldazo.walkr.util.getMonthDays
import com.caldazo.walkr.util.getMonthEnd
import com.caldazo.walkr.util.getMonthStart
import com.caldazo.walkr.util.getWeekdayIndex
import com.caldazo.walkr.util.DimenUtils
import com.caldazo.walkr.util.FontUtils

import java.util.Calendar
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("ClickableViewAccessibility")
class CalendarDayView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), ThemeManager.ThemeChangeListener {

  // region 内部变量 -------------------------------------------------------------------------------------------------

  var listener: DateChangeListener? = null
  /**
   * Gets the current date when the time box is tapped, which only happens while showHour is true
   * and week mode is off.
   */
  var timeListener: DateSelectListener? = null
  var showHour = true
  /**
   * Read by updateTime through getWeekdayIndex to place day 1, and by onDraw to rotate the weekday
   * labels; a change shows up at the next updateTime.
   */
  var weekBegin = Calendar.SUNDAY // 周开始
  /**
   * In week mode the grid highlights the whole row holding the selected day and fills the cells of
   * the neighbouring months, whose lists updateTime only builds while this is on.
   */
  private var weekSelect = false // 按周选择

  private val weekNameList = arrayListOf<String>() // 储存周名称的数据
  /**
   * Number of days in the shown month; dayOffset is the number of grid cells before day 1;
   * selectedDay is the 1-based day of month of date.
   */
  private var dayCount = 0
  private var dayOffset = 0
  private var selectedDay = 0
  /**
   * The selected date, replaced only on the main thread inside updateTime.
   */
  private var date = Date()

  /**
   * Scratch rect reused for every grid cell in onDraw; iconRect is reused the same way for each
   * header icon.
   */
  private val dayRect = RectF()
  private val weekRect = RectF()
  /**
   * Recomputed in each onDraw and read by the touch listener, so before the first draw they stay
   * empty and match no tap.
   */
  private val yearLeftRect = RectF()
  private val yearRightRect = RectF()
  private val monthLeftRect = RectF()
  private val monthRightRect = RectF()
  private val titleRect = RectF()
  private val timeRect = RectF()
  private val cancelRect = RectF()
  private val okRect = RectF()
  private val iconRect = RectF()

  private var beforeDays = arrayListOf<String>() // 表示本月之前的日期
  /**
   * Index i holds the label for day i + 1, and daysRect[i] is that day's cell; updateTime replaces
   * these lists whole instead of editing them.
   */
  private var days = arrayListOf<String>() // 储存天的数据
  private var daysRect = arrayListOf<RectF>() // 储存天的位置信息
  private var daysRectBefore = arrayListOf<RectF>() // 表示本月之前的日期的位置信息
  private var daysRectAfter = arrayListOf<RectF>() // 表示本月之后的日期的位置信息

  private var title = "" // 上标题内容
  private var timeText = "" // 时间框内容
  private var cancelText = "" // 取消框内容
  private var okText = "" // 确定框内容

  private val pLine = Paint(ANTI_ALIAS_FLAG) // 选中块的画笔
  private val pMonth = Paint(ANTI_ALIAS_FLAG) // 普通文字的画笔
  private val pMonth2 = Paint(ANTI_ALIAS_FLAG) // 块背景的画笔
  private val pDay = Paint(ANTI_ALIAS_FLAG) // 选中块上的文字画笔
  private val pWeek = Paint(ANTI_ALIAS_FLAG) // 星期的文字画笔
  private val iconPaint = Paint(ANTI_ALIAS_FLAG) // 图片的画笔

  private var iconHeight = 0f // 图标的大小
  private var dayHeight = 0f // 块的高度
  private var interval = 0f // 控件之间的间隙
  private var borderRadius = 0f // 圆角半径
  private var headerOffset = 0f // 标题栏与周控件之间的距离
  private var weekHeight = 0f // 周控件的高度
  private var weekBorderRadius = 0f // 周控件的圆角半径
  /**
   * Both arrows are decoded once per view and scaled into iconRect when drawn.
   */
  private val leftIcon: Bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.icon_left)
  private val rightIcon: Bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.icon_right)

  // endregion

  interface DateSelectListener {
    fun onDateSelected(date: Date) //选中时间
  }

  init {
    ThemeManager.getInstance().addListener(this)

    //初始化7个数据
    weekNameList.add(context.getString(R.string.sun))
    weekNameList.add(context.getString(R.string.mon))
    weekNameList.add(context.getString(R.string.tue))
    weekNameList.add(context.getString(R.string.wed))
    weekNameList.add(context.getString(R.string.thu))
    weekNameList.add(context.getString(R.string.fri))
    weekNameList.add(context.getString(R.string.sat))

    pMonth.apply {
      typeface = FontUtils.getTypeface(context, "fonts/marvel.ttf")
      textSize = DimenUtils.dpToPx(context, 12f)
      textAlign = Paint.Align.CENTER
    }

    pDay.apply {
      typeface = FontUtils.getTypeface(context, "fonts/marvel.ttf")
      textSize = DimenUtils.dpToPx(context, 12f)
      textAlign = Paint.Align.CENTER
    }

    pWeek.apply {
      typeface = FontUtils.getTypeface(context, "fonts/marvel.ttf")
      textSize = DimenUtils.dpToPx(context, 10f)
      textAlign = Paint.Align.CENTER
    }

    // Sizes are converted from dp once; updateTime also uses them to compute the view height, so
    // layout and height stay in step.
    dayHeight = DimenUtils.dpToPx(context, 32f)
    interval = DimenUtils.dpToPx(context, 8f)
    borderRadius = DimenUtils.dpToPx(context, 10f)
    headerOffset = DimenUtils.dpToPx(context, 10f)
    weekHeight = DimenUtils.dpToPx(context, 24f)
    weekBorderRadius = DimenUtils.dpToPx(context, 8f)
    iconHeight = DimenUtils.dpToPx(context, 14f)

    cancelText = context.getString(R.string.cancel)
    okText = context.getString(R.string.confirm)

    // Paint colors must be set before the first draw; the theme callbacks repeat this later.
    updateColors()

    // Remembers the area hit on press; on release it is compared with ==, which for RectF compares
    // coordinates, so the action only fires when the release lands in an area matching the pressed
    // one.
    var clickRect = RectF() // 判断属于哪个区块
    setOnTouchListener(View.OnTouchListener { _, event -> //这里就是通过事件来判断用户点击事情
      val action = event.action
      val x = event.x
      val y = event.y
      // Hit order is the four header buttons, the time box (only when shown), cancel, confirm,
      // then the day cells.
      if (action == MotionEvent.ACTION_DOWN) {
        // A fresh empty rect on each press clears the previous gesture's area.
        clickRect = RectF()
        if (yearLeftRect.contains(x, y)) {
          clickRect = yearLeftRect
        } else if (monthLeftRect.contains(x, y)) {
          clickRect = monthLeftRect
        } else if (monthRightRect.contains(x, y)) {
          clickRect = monthRightRect
        } else if (yearRightRect.contains(x, y)) {
          clickRect = yearRightRect
        } else if (timeRect.contains(x, y) && showHour && !weekSelect) {
          clickRect = timeRect
        } else if (cancelRect.contains(x, y)) {
          clickRect = cancelRect
        } else if (okRect.contains(x, y)) {
          clickRect = okRect
        } else {
          if (weekSelect) {
            for (r in daysRectBefore) {
              if (r.contains(x, y)) {
                clickRect = r
                break
              }
            }
            for (r in daysRectAfter) {
              if (r.contains(x, y)) {
                clickRect = r
                break
              }
            }
          }
          for (r in daysRect) {
            if (r.contains(x, y)) {
              clickRect = r
              break
            }
          }
        }
      } else if (event.action == MotionEvent.ACTION_UP) {
        // The context has to be a ThemeActivity; Kotlin's cast throws ClassCastException on
        // release otherwise.
        val lifecycleScope = (context as ThemeActivity).lifecycleScope
        if (yearLeftRect.contains(x, y) && clickRect == yearLeftRect) {
          // Calendar.add keeps the day of month where it can and clamps it otherwise, so Jan 31
          // one month forward becomes the last day of February.
          lifecycleScope.launch {
            val c = Calendar.getInstance()
            c.time = date
            c.add(Calendar.YEAR, -1)
            val newDate = c.time
            // updateTime returns only after the main-thread publish has finished, so the listener
            // sees the view already showing newDate.
            updateTime(newDate)
            listener?.onDateChanged(newDate)
          }
        } else if (monthLeftRect.contains(x, y) && clickRect == monthLeftRect) {
          lifecycleScope.launch {
            val c = Calendar.getInstance()
            c.time = date
            c.add(Calendar.MONTH, -1)
            val newDate = c.time
            updateTime(newDate)
            listener?.onDateChanged(newDate)
          }
        } else if (monthRightRect.contains(x, y) && clickRect == monthRightRect) {
          lifecycleScope.launch {
            val c = Calendar.getInstance()
            c.time = date
            c.add(Calendar.MONTH, +1)
            val newDate = c.time
            updateTime(newDate)
            listener?.onDateChanged(newDate)
          }
        } else if (yearRightRect.contains(x, y) && clickRect == yearRightRect) {
          lifecycleScope.launch {
            val c = Calendar.getInstance()
            c.time = date
            c.add(Calendar.YEAR, +1)
            val newDate = c.time
            updateTime(newDate)
            listener?.onDateChanged(newDate)
          }
        } else if (timeRect.contains(x, y) && clickRect == timeRect && showHour && !weekSelect) {
          timeListener?.onDateSelected(date)
        } else if (cancelRect.contains(x, y) && clickRect == cancelRect) {
          listener?.onCancel()
        } else if (okRect.contains(x, y) && clickRect == okRect) {
          listener?.onConfirm(date)
        } else {
          if (weekSelect) {
            for (r in daysRectBefore) {
              if (r.contains(x, y) && clickRect == r) {
                lifecycleScope.launch {
                  // A cell before day 1 moves to getMonthStart's result, the date updateTime also
                  // uses as the first day of the month.
                  val newDate = getMonthStart(0, date)
                  updateTime(newDate)
                  listener?.onDateChanged(newDate)
                }
                break
              }
            }
            for (r in daysRectAfter) {
              if (r.contains(x, y) && clickRect == r) {
                lifecycleScope.launch {
                  // A trailing cell moves to getMonthEnd's result instead of stepping into the
                  // next month.
                  val newDate = getMonthEnd(0, date)
                  updateTime(newDate)
                  listener?.onDateChanged(newDate)
                }
                break
              }
            }
          }
          // Index of the day cell being tested; the loop breaks right after launching, so the
          // coroutine sees the tapped index.
          var day = 0
          for (r in daysRect) {
            if (r.contains(x, y) && clickRect == r) {
              lifecycleScope.launch {
                var newDate = date
                // Days from the current date to the tapped one, e.g. selected day 10 and index 14 (day
                // 15) gives +5. The time of day is kept.
                val offset = day + 1 - selectedDay
                if (offset != 0) {
                  val calendar = Calendar.getInstance()
                  calendar.time = newDate
                  calendar.add(Calendar.DAY_OF_YEAR, offset)
                  newDate = calendar.time
                }
                updateTime(newDate)
                listener?.onDateChanged(newDate)
              }
              break
            }
            day++
          }
        }
      }
      // Every event is consumed and reported as a click, so no other touch handling reaches this
      // view.
      performClick()
      true
    })
  }

  private fun updateColors() {
    // The accent color fills the selected cells and the confirm box, and pDay draws the text on
    // top of them.
    pLine.color = ThemeManager.getInstance().getAccentColor()
    pMonth2.color = ThemeManager.getInstance().getBackgroundColor()
    pMonth.color = ThemeManager.getInstance().getTextColor()
    pWeek.color = ThemeManager.getInstance().getTextColor()
    pDay.color = ThemeManager.getInstance().getAccentTextColor()
    // Multiplying by the text color with nothing added makes light icon pixels take on the text
    // color.
    iconPaint.colorFilter = LightingColorFilter(ThemeManager.getInstance().getTextColor(), 0x00000000)
  }

  /**
   * Both theme callbacks only recolor the paints and repaint; no layout changes.
   */
  override fun onNightModeChanged(isNight: Boolean) {
    updateColors()
    invalidate()
  }

  override fun onThemeNameChanged(theme: String) {
    updateColors()
    invalidate()
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    // Nothing is drawn until updateTime has published the days.
    if (days.isEmpty()) {
      return
    }
    // Seven columns share the width with six gaps, e.g. width 1080 and interval 24 give (1080 -
    // 144) / 7 ≈ 133.7 px per column.
    val blockWidth = (width - interval * 6) / 7
    //画年的回退控件
    yearLeftRect.left = 0f
    yearLeftRect.top = 0f
    yearLeftRect.right = yearLeftRect.left + blockWidth
    yearLeftRect.bottom = yearLeftRect.top + dayHeight
    canvas.drawRoundRect(yearLeftRect, borderRadius, borderRadius, pMonth2)
    // Centers an iconHeight square inside the button.
    iconRect.left = yearLeftRect.left + (yearLeftRect.width() - iconHeight) / 2f
    iconRect.right = iconRect.left + iconHeight
    iconRect.top = yearLeftRect.top + (yearLeftRect.height() - iconHeight) / 2f
    iconRect.bottom = iconRect.top + iconHeight
    canvas.drawBitmap(leftIcon, null, iconRect, iconPaint)
    //画月的回退控件
    monthLeftRect.left = yearLeftRect.right + interval
    monthLeftRect.top = 0f
    monthLeftRect.right = monthLeftRect.left + blockWidth
    monthLeftRect.bottom = monthLeftRect.top + dayHeight
    canvas.drawRoundRect(monthLeftRect, borderRadius, borderRadius, pMonth2)
    iconRect.left = monthLeftRect.left + (monthLeftRect.width() - iconHeight) / 2f
    iconRect.right = iconRect.left + iconHeight
    iconRect.top = monthLeftRect.top + (monthLeftRect.height() - iconHeight) / 2f
    iconRect.bottom = iconRect.top + iconHeight
    canvas.drawBitmap(leftIcon, null, iconRect, iconPaint)
    //中心的控件板
    titleRect.left = monthLeftRect.right + interval
    titleRect.top = 0f
    // The title spans three columns and their two gaps, so the header's five pieces line up with
    // the grid's seven columns.
    titleRect.right = titleRect.left + blockWidth * 3 + interval * 2
    titleRect.bottom = titleRect.top + dayHeight
    canvas.drawRoundRect(titleRect, borderRadius, borderRadius, pMonth2)
    val xTitle = titleRect.left + titleRect.width() / 2f
    val yTitle = titleRect.top + dayHeight * 0.6f
    canvas.drawText(title, xTitle, yTitle, pMonth)
    //月的前进
    monthRightRect.left = titleRect.right + interval
    monthRightRect.top = 0f
    monthRightRect.right = monthRightRect.left + blockWidth
    monthRightRect.bottom = monthRightRect.top + dayHeight
    canvas.drawRoundRect(monthRightRect, borderRadius, borderRadius, pMonth2)
    iconRect.left = monthRightRect.left + (monthRightRect.width() - iconHeight) / 2f
    iconRect.right = iconRect.left + iconHeight
    iconRect.top = monthRightRect.top + (monthRightRect.height() - iconHeight) / 2f
    iconRect.bottom = iconRect.top + iconHeight
    canvas.drawBitmap(rightIcon, null, iconRect, iconPaint)
    //年控件的前进
    yearRightRect.left = monthRightRect.right + interval
    yearRightRect.top = 0f
    yearRightRect.right = yearRightRect.left + blockWidth
    yearRightRect.bottom = yearRightRect.top + dayHeight
    canvas.drawRoundRect(yearRightRect, borderRadius, borderRadius, pMonth2)
    iconRect.left = yearRightRect.left + (yearRightRect.width() - iconHeight) / 2f
    iconRect.right = iconRect.left + iconHeight
    iconRect.top = yearRightRect.top + (yearRightRect.height() - iconHeight) / 2f
    iconRect.bottom = iconRect.top + iconHeight
    canvas.drawBitmap(rightIcon, null, iconRect, iconPaint)
    weekRect.top = titleRect.bottom + headerOffset // 画七天选项条
    weekRect.bottom = weekRect.top + weekHeight

    // When the week does not begin on Sunday the labels shift by one, so column 0 shows index 1
    // and column 6 wraps to (6 + 1) % 7 = 0, Sunday.
    val offset = if (weekBegin == Calendar.SUNDAY) 0 else 1
    for (week in weekNameList.indices) {
      weekRect.left = (blockWidth + interval) * week
      weekRect.right = weekRect.left + blockWidth

      canvas.drawRoundRect(weekRect, weekBorderRadius, weekBorderRadius, pMonth2)

      canvas.drawText(
        weekNameList[(week + offset + weekNameList.size) % weekNameList.size],
        weekRect.left + blockWidth / 2,
        weekRect.top + weekHeight * 0.65f,
        pWeek
      )

    }
    //画日期
    val rows = if (dayOffset + dayCount > 35) 6 else 5
    val dRect = dayRect
    if (weekSelect) {
      for (row in 0 until rows) {
        dRect.top =
          weekRect.bottom + interval + (dayHeight + interval) * row

        dRect.bottom = dRect.top + dayHeight
        // Highlights the whole row holding the selected day, e.g. selected day 10 with offset 3 gives (9
        // + 3) / 7 = row 1.
        val isSelectedRow = (selectedDay - 1 + dayOffset) / 7 == row

        for (column in 0..6) {
          val pos = row * 7 + column
          // Same column spacing as the weekday row, so every cell sits under its label.
          dRect.left = column * (blockWidth + interval)
          dRect.right = dRect.left + blockWidth
          if (isSelectedRow) {
            canvas.drawRoundRect(dRect, borderRadius, borderRadius, pLine)
          } else {
            canvas.drawRoundRect(dRect, borderRadius, borderRadius, pMonth2)
          }
          when {
            // Leading cells use the before lists; cells past the month use daysRectAfter at index
            // pos - dayOffset - dayCount.
            pos < dayOffset -> {
              daysRectBefore[pos].apply {
                left = dRect.left
                right = dRect.right
                top = dRect.top
                bottom = dRect.bottom
              }


              if (isSelectedRow) {
                canvas.drawText(
                  beforeDays[pos],
                  dRect.left + blockWidth / 2,
                  dRect.top + dayHeight * 0.6f,
                  pDay
                )

              } else {

                canvas.drawText(
                  beforeDays[pos],
                  dRect.left + blockWidth / 2,
                  dRect.top + dayHeight * 0.6f,
                  pMonth
                )

              }

            }
            pos < dayOffset + dayCount -> {
              daysRect[pos - dayOffset].apply {
                left = dRect.left
                right = dRect.right
                top = dRect.top
                bottom = dRect.bottom
              }

              if (isSelectedRow) {
                canvas.drawText(
                  days[pos - dayOffset],
                  dRect.left + blockWidth / 2,
                  dRect.top + dayHeight * 0.6f,
                  pDay
                )

              } else {
                canvas.drawText(
                  days[pos - dayOffset],
                  dRect.left + blockWidth / 2,
                  dRect.top + dayHeight * 0.6f,
                  pMonth
                )

              }

            }
            else -> {
              daysRectAfter[pos - dayOffset - dayCount].apply {
                left = dRect.left
                right = dRect.right
                top = dRect.top
                bottom = dRect.bottom
              }

              // Trailing cells are numbered from 1, e.g. offset 3 and 30 days put "1" at pos 33.
              val text = (pos - dayOffset - dayCount + 1).toString()
              if (isSelectedRow) {
                canvas.drawText(
                  text,
                  dRect.left + blockWidth / 2,
                  dRect.top + dayHeight * 0.6f,
                  pDay
                )
              } else {
                canvas.drawText(
                  text,
                  dRect.left + blockWidth / 2,
                  dRect.top + dayHeight * 0.6f,
                  pMonth
                )
              }
            }
          }
        }
      }
    } else {
      for (row in 0 until rows) {
        dRect.top = weekRect.bottom + interval + (dayHeight + interval) * row

        dRect.bottom = dRect.top + dayHeight
        for (column in 0..6) {
          val pos = row * 7 + column // day不是正常的日期，它会有大于0和小于0 的可能，意即上月的最后几天和这月的前几天
          // E.g. with an offset of 3, pos 0 gives day -2 and pos 3 gives day 1.
          val day = pos - dayOffset + 1
          dRect.left = column * (blockWidth + interval)
          dRect.right = dRect.left + blockWidth
          // Outside week mode, cells outside the month get only a background, with no text and no
          // hit rect.
          if (selectedDay == day) {
            canvas.drawRoundRect(dRect, borderRadius, borderRadius, pLine)
          } else {
            canvas.drawRoundRect(dRect, borderRadius, borderRadius, pMonth2)
          }

          if (pos >= dayOffset && pos < dayCount + dayOffset) {
            daysRect[pos - dayOffset].apply {
              left = dRect.left
              right = dRect.right
              top = dRect.top
              bottom = dRect.bottom
            }

            if (selectedDay == day) {
              canvas.drawText(
                days[pos - dayOffset],
                dRect.left + blockWidth / 2,
                dRect.top + dayHeight * 0.6f,
                pDay
              )
            } else {
              canvas.drawText(
                days[pos - dayOffset],
                dRect.left + blockWidth / 2,
                dRect.top + dayHeight * 0.6f,
                pMonth
              )
            }
          }
        }
      }
    }
    if (showHour) {
      if (!weekSelect) {
        // The time box covers the first two columns and the gap between them in the footer.
        timeRect.left = 0f
        timeRect.top = height - dayHeight
        timeRect.right = timeRect.left + blockWidth * 2 + interval
        timeRect.bottom = height.toFloat()
        canvas.drawRoundRect(timeRect, borderRadius, borderRadius, pMonth2)
        val nowX = timeRect.left + timeRect.width() / 2
        val nowY = timeRect.top + dayHeight * 0.6f
        canvas.drawText(timeText, nowX, nowY, pMonth)

      }
    }
    // Cancel starts after three columns and three gaps, covering columns 3 and 4.
    cancelRect.left = interval * 3 + blockWidth * 3
    cancelRect.top = height - dayHeight
    cancelRect.right =
      cancelRect.left + blockWidth * 2 + interval
    cancelRect.bottom = height.toFloat()
    canvas.drawRoundRect(cancelRect, borderRadius, borderRadius, pMonth2)
    val onX = cancelRect.left + cancelRect.width() / 2
    val onY = cancelRect.top + dayHeight * 0.6f
    canvas.drawText(cancelText, onX, onY, pMonth)

    okRect.left =
      width - blockWidth * 2 - interval
    okRect.top = height - dayHeight
    okRect.right = width.toFloat()
    okRect.bottom = height.toFloat()
    // Confirm is filled with the accent color and labelled with pDay, matching the selected cells.
    canvas.drawRoundRect(okRect, borderRadius, borderRadius, pLine)
    val okX = okRect.left + okRect.width() / 2f
    val okY = okRect.top + dayHeight * 0.6f
    canvas.drawText(okText, okX, okY, pDay)

  }

  /**
   * Works out the month's layout on the Default dispatcher, then switches to Main to publish it.
   * withContext waits for the child launch, so callers resume only after the view state has
   * changed. It must be called from a coroutine.
   */
  suspend fun updateTime(time: Date): Job = withContext(Dispatchers.Default) {
    val monthStart = getMonthStart(0, time)
    val thisMonthDays = getMonthDays(time)
    val thisMonthOffset = getWeekdayIndex(weekBegin, monthStart)
    // Mirrors onDraw's row rule so the height fits exactly the rows drawn.
    val rows: Float = if (thisMonthOffset + thisMonthDays > 35) 6f else 5f
    // 标题栏、底部按钮、周控件和日期行的总高度
    val totalHeight =
      interval * rows + dayHeight * rows + weekHeight + dayHeight * 2 + headerOffset * 2
    // New lists are built here so onDraw never reads half-filled data; they are only swapped in on
    // the main thread.
    val tmpBeforeDays = arrayListOf<String>()
    val tmpDays = arrayListOf<String>()
    val tmpRects = arrayListOf<RectF>()
    val tmpRectsBefore = arrayListOf<RectF>()
    val tmpRectsAfter = arrayListOf<RectF>()
    for (i in 0 until thisMonthDays) {
      tmpRects.add(RectF())
      // Each day is monthStart moved forward i days, and only its day of month is kept as the
      // label.
      val currentDay = if (i == 0) monthStart else {
        val calendar = Calendar.getInstance()
        calendar.time = monthStart
        calendar.add(Calendar.DAY_OF_YEAR, i)
        calendar.time
      }
      //这里就是计算那个值（天）
      val calendar = Calendar.getInstance()
      calendar.time = currentDay
      tmpDays.add(calendar.get(Calendar.DATE).toString())
    }
    // These lists are only built in week mode, which onDraw's week branch indexes, so week mode
    // has to be set before this call.
    if (isWeekSelect()) {
      for (i in 0 until thisMonthOffset) {

        // k runs from -thisMonthOffset to -1, the days just before monthStart, in display order.
        val k = -(thisMonthOffset - i)
        val currentDay = if (k == 0) monthStart else {
          val calendar = Calendar.getInstance()
          calendar.time = monthStart
          calendar.add(Calendar.DAY_OF_YEAR, k)
          calendar.time
        }
        //这里就是计算那个值（天）
        val calendar = Calendar.getInstance()
        calendar.time = currentDay
        tmpBeforeDays.add(calendar.get(Calendar.DATE).toString())
        tmpRectsBefore.add(RectF())
      }
      val size1 = thisMonthOffset + thisMonthDays
      // E.g. offset 3 plus 30 days fills 33 cells, 33 % 7 = 5, so 2 trailing cells complete the
      // last row.
      val size2 = 7 - size1 % 7
      for (i in 0 until size2) {
        tmpRectsAfter.add(RectF())
      }
    }

    // View fields and layout params are changed only on the main thread, where onDraw and the
    // touch listener read them.
    launch(Dispatchers.Main) {

      this@CalendarDayView.date = time

      // The title, time text and selected day all come from the new date, so they stay consistent
      // with each other.
      selectedDay = getDayOfMonth(date)
      timeText = formatTime(date)
      title = formatYearMonth(date)
      dayCount = thisMonthDays
      dayOffset = thisMonthOffset
      beforeDays = tmpBeforeDays
      days = tmpDays
      daysRect = tmpRects
      daysRectBefore = tmpRectsBefore
      daysRectAfter = tmpRectsAfter
      // Assumes the view already has layout params; only the height is replaced before asking for
      // a new layout and draw.
      val params = layoutParams
      params.height = totalHeight.toInt()
      layoutParams = params
      requestLayout()
      invalidate()
    }
  }

  fun isWeekSelect(): Boolean {
    return weekSelect
  }

  /**
   * Only stores the flag; the grid and its lists change at the next updateTime.
   */
  fun setWeekSelect(weekSelect: Boolean) {
    this.weekSelect = weekSelect
  }


}
