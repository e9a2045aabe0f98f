/*
 * Renders a row of tabs linked to a ViewPager, where only the selected tab shows its title and
 * tinted backgrounds. setupWithViewPager must run first: it inflates one tab per page, with
 * weighted spacers between them, then snaps to tab 0 through refreshTabs. A tab click runs a 400
 * ms ValueAnimator that cross-fades the previous and new tab and ends with refreshTabs. A page
 * drag instead drives applyTabOffset straight from the scroll offset. All these paths read and
 * write the shared selectedIndex and previousIndex.
 */
package com.caldazo.walkr.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.viewpager.widget.ViewPager
import com.caldazo.walkr.R
import com.caldazo.walkr.theme.ThemeFloatRect
import com.caldazo.walkr.theme.ThemeRectRelativeLayout
import com.caldazo.walkr.util.AnimationUtils.AnimationListenerAdapter
import com.caldazo.walkr.util.ColorUtils
import com.caldazo.walkr.util.ViewInflater
import kotlin.math.max

class HomeTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        ThemeFloatRect(context, attrs, 4, 0) {
    private lateinit var tabContainer: LinearLayout
    private lateinit var viewPager: ViewPager
    private lateinit var homeAdapter: HomeAdapter
    private val minTabWidth: Int = ViewInflater.dpToPx(context, 60f)
    private val tabPadding: Int = ViewInflater.dpToPx(context, 6f)
    private val textPaint = Paint()
    private val widthCache = HashMap<String, Int>()
    /**
     * Runs from 1 to 0, so in onAnimationUpdate the newly selected tab grows as the value falls
     * and the previous tab shrinks.
     */
    private val animator = ValueAnimator.ofFloat(1f, 0f)
    /**
     * Both start at -1, meaning no tab yet; refreshTabs moves the old selectedIndex here only when
     * the index actually changes.
     */
    private var previousIndex: Int = -1
    private var selectedIndex: Int = -1

    init {
        animator.duration = 400L
        animator.addUpdateListener { onAnimationUpdate(it) }
        animator.addListener(object : AnimationListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) {}

            // Animator also calls this after cancel(), so every run, finished or cut short, leaves
            // the tabs snapped to selectedIndex.
            override fun onAnimationEnd(animation: Animator) {
                refreshTabs(selectedIndex)
            }
        })
        // measureTabWidth measures titles with this paint, so cached widths follow this text size.
        textPaint.textSize = resources.getDimension(R.dimen.text_size_large)
    }

    override fun initLayout(context: Context, attrs: AttributeSet?) {
        super.initLayout(context, attrs)
        cornerRadius = resources.getDimensionPixelOffset(R.dimen.card_corner_normal)
        tabContainer = LinearLayout(context)
        tabContainer.orientation = LinearLayout.HORIZONTAL
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val margins = resources.getDimensionPixelOffset(R.dimen.circle_margin_normal)
        params.setMargins(margins, margins, margins, margins)
        addView(tabContainer, params)
    }

    override fun onThemeChanged(theme: String) {
        super.onThemeChanged(theme)
        refreshTabs(selectedIndex)
    }

    private fun onAnimationUpdate(animation: ValueAnimator) {
        applyTabOffset(animation.animatedValue as Float, selectedIndex, previousIndex)
    }

    fun setupWithViewPager(pager: ViewPager, homeAdpater: HomeAdapter) {
        viewPager = pager
        homeAdapter = homeAdpater
        pager.addOnPageChangeListener(PageChangeListener())
        // Throws if the pager has no adapter. The page count comes from the pager's adapter, while
        // titles, colors and icons come from homeAdapter.
        val adapter = pager.adapter!!
        val onClick = TabClickListener()
        tabContainer.removeAllViews()

        for (i in 0 until adapter.count) {
            homeAdpater.refresh()
            val view = ViewInflater.inflate(this.context, R.layout.home_tab_color_item)
            view.findViewById<ImageView>(R.id.tab_icon).setImageResource(homeAdpater.getTabIcon(i))
            view.findViewById<TextView>(R.id.tab_name).text = homeAdpater.getTabTitle(i)
            view.findViewById<ThemeRectRelativeLayout>(R.id.tab_icon_bg).setFixedColor(homeAdpater.getTabColor(i))
            // The tab background uses the same tab color at 30% alpha, under the fully colored
            // icon background.
            view.findViewById<ThemeRectRelativeLayout>(R.id.tab_bg).setFixedColor(ColorUtils.adjustAlpha(0.3f, homeAdpater.getTabColor(i)))
            view.setOnClickListener(onClick)
            tabContainer.addView(view)
            // Weighted spacer between tabs, so tabs sit at even child indices
            if (i < adapter.count - 1) {
                val params = LinearLayout.LayoutParams(0, 1)
                params.weight = 1f
                tabContainer.addView(View(context), params)
            }
        }
        // Starts on tab 0 whatever the pager's current item is.
        refreshTabs(0)
    }

    /**
     * Snaps every tab to its final state without animation: the tab at i shows its title at full
     * measured width with opaque backgrounds, and the rest hide their title and backgrounds.
     */
    private fun refreshTabs(i: Int) {
        if (selectedIndex != i) {
            previousIndex = selectedIndex
            selectedIndex = i
        }
        homeAdapter.refresh()
        val tabCount = homeAdapter.getTabCount()
        for (tabIndex in 0 until tabCount) {
            // Spacers fill the odd child indices, so tab 2 is child 4.
            val containerTab = tabContainer.getChildAt(tabIndex * 2)
            val tab = containerTab.findViewById<TextView>(R.id.tab_name)
            val bg = containerTab.findViewById<View>(R.id.tab_bg)
            val bgIcon = containerTab.findViewById<View>(R.id.tab_icon_bg)
            val layoutParams = tab.layoutParams
            if (tabIndex == i) {
                layoutParams.width = measureTabWidth(tab)
                tab.layoutParams = layoutParams
                tab.visibility = View.VISIBLE
                bg.alpha = 1f
                bgIcon.alpha = 1f
            } else {
                layoutParams.width = 0
                tab.layoutParams = layoutParams
                tab.visibility = View.GONE
                bg.alpha = 0f
                bgIcon.alpha = 0f
            }
        }
    }

    private fun measureTabWidth(view: TextView): Int {
        val text = view.text.toString()
        // Widths are cached per title text, with a floor of 60dp. For example, at density 2 the
        // padding is 12px and the floor 120px, so an 80px title gives max(92, 120) = 120.
        val width = widthCache[text] ?: max(textPaint.measureText(text).toInt() + tabPadding, minTabWidth)
                .also { widthCache[text] = it }
        return width
    }

    /**
     * Blends two tabs at progress offset: from fades to 1 - offset and to fades to offset. Both
     * title widths scale from the from tab's measured width, so a width of 120 at offset 0.25
     * gives 90 and 30.
     */
    private fun applyTabOffset(offset: Float, from: Int, to: Int) {
        if (from == to) {
            return
        }
        val fromTab = tabContainer.getChildAt(from * 2)
        val toTab = tabContainer.getChildAt(to * 2)
        homeAdapter.refresh()
        val fromName = fromTab.findViewById<TextView>(R.id.tab_name)
        val fromBg = fromTab.findViewById<View>(R.id.tab_bg)
        val fromIconBg = fromTab.findViewById<View>(R.id.tab_icon_bg)
        val toName = toTab.findViewById<View>(R.id.tab_name)
        val toBg = toTab.findViewById<View>(R.id.tab_bg)
        val toIconBg = toTab.findViewById<View>(R.id.tab_icon_bg)
        val oriWidth = measureTabWidth(fromName!!)
        fromName.visibility = View.VISIBLE
        val fromParams = fromName.layoutParams
        fromParams.width = (oriWidth * (1 - offset)).toInt()
        fromName.layoutParams = fromParams
        fromBg.alpha = 1 - offset
        fromIconBg.alpha = 1 - offset
        toName.visibility = View.VISIBLE
        val toParams = toName.layoutParams
        toParams.width = (oriWidth * offset).toInt()
        toName.layoutParams = toParams
        toBg.alpha = offset
        toIconBg.alpha = offset
    }

    private inner class TabClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // Finds the clicked tab's child index by scanning; halving it gives the tab index,
            // since spacers take the odd positions.
            for (i in 0 until tabContainer.childCount) {
                if (v == tabContainer.getChildAt(i)) {
                    val index = i / 2
                    if (index != selectedIndex) {
                        previousIndex = selectedIndex
                        selectedIndex = index
                        // A running animation is cancelled first, which through onAnimationEnd
                        // snaps the tabs to the new selectedIndex before the new run starts.
                        if (animator.isRunning) {
                            animator.cancel()
                        }
                        animator.start()
                    }
                    // Moving the pager also fires page callbacks, but onPageScrolled ignores them
                    // while the animator runs.
                    viewPager.currentItem = index
                    return
                }
            }
        }
    }

    private inner class PageChangeListener : ViewPager.OnPageChangeListener {

        /**
         * Last page reported as settled or selected; on idle the tabs are snapped here if they
         * differ.
         */
        private var currentPage: Int = 0

        override fun onPageScrollStateChanged(state: Int) {
            when (state) {
                ViewPager.SCROLL_STATE_IDLE -> if (selectedIndex != currentPage) {
                    refreshTabs(currentPage)
                }
                // A user drag takes over from a click animation, so it is stopped and the scroll
                // offsets drive the tabs.
                ViewPager.SCROLL_STATE_DRAGGING -> if (animator.isRunning) {
                    animator.cancel()
                }
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            if (animator.isRunning) {
                return
            }
            // There is no tab after the last one to blend toward.
            if (position >= homeAdapter.getTabCount() - 1) {
                return
            }
            applyTabOffset(positionOffset, position, position + 1)
            // Zero pixel offset means the pager rests exactly on position, so the tabs are snapped
            // there.
            if (positionOffsetPixels == 0) {
                currentPage = position
                refreshTabs(position)
            }
        }

        override fun onPageSelected(position: Int) {
            currentPage = position
        }
    }

    interface HomeAdapter {
        fun getTabTitle(position: Int): String

        @ColorInt
        fun getTabColor(position: Int): Int

        @DrawableRes
        fun getTabIcon(position: Int): Int

        fun getTabCount(): Int
        fun refresh()
    }
}
