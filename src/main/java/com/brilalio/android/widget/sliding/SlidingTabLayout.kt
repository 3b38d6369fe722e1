/*
 * Binds a horizontal LinearLayout of TextViews to a ViewPager in both directions. A tap sets the
 * pager's current item, and the pager's onPageSelected calls selectTab, which restyles every title
 * and invalidates. onDraw then paints a short bar under the selected title. setViewPager builds
 * the tabs and rebuilds them on each call.
 */
package com.brilalio.android.widget.sliding

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.taolianlian.android.R

/**
 * A row of equally wide tab titles bound to a [ViewPager]: tapping a title selects its page, and
 * a page change selects its title (white, bold, underlined; the others grey).
 */
class SlidingTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var viewPager: ViewPager? = null
    /**
     * Index of the selected tab, read by onDraw to place the bar.
     */
    private var selected = 0
    private val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.bg_color_f4d199)
    }
    private val indicatorHeight = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics
    )
    private val indicatorWidth = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics
    )

    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            selectTab(position)
        }
    }

    init {
        orientation = HORIZONTAL
        // A ViewGroup skips onDraw unless this flag is cleared, and without it the bar would never
        // appear.
        setWillNotDraw(false)
    }

    fun setViewPager(viewPager: ViewPager, titles: Array<String>) {
        // Detaches from the previous pager so it no longer moves this row's selection.
        this.viewPager?.removeOnPageChangeListener(pageListener)
        this.viewPager = viewPager
        removeAllViews()
        titles.forEachIndexed { index, title ->
            val tab = TextView(context).apply {
                text = title
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                // A tap only moves the pager; the styling follows from the pager's onPageSelected.
                setOnClickListener { viewPager.currentItem = index }
            }
            // Width 0 with weight 1 shares the row equally among the titles.
            addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        viewPager.addOnPageChangeListener(pageListener)
        selectTab(viewPager.currentItem)
    }

    private fun selectTab(position: Int) {
        selected = position
        for (i in 0 until childCount) {
            (getChildAt(i) as TextView).apply {
                val isSelected = i == position
                setTextColor(
                    ContextCompat.getColor(context, if (isSelected) R.color.white else R.color.bg_color_777777)
                )
                typeface = if (isSelected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                this.isSelected = isSelected
            }
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // With no child at selected, as before any tabs exist, no bar is drawn.
        val tab = getChildAt(selected) ?: return
        // For example, a tab spanning 0 to 120 px centres the 16 dp wide, 2 dp high bar at 60 px
        // on the bottom edge.
        val centre = (tab.left + tab.right) / 2f
        canvas.drawRect(
            centre - indicatorWidth / 2, height - indicatorHeight,
            centre + indicatorWidth / 2, height.toFloat(), indicatorPaint
        )
    }
}
