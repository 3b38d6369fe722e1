/*
 * Builds a FrameLayout holding a ViewPager2, with a row of indicator dots over its bottom edge.
 * setPages stores the holder creator and a copy of the items; resetPages then refreshes the
 * adapter, moves to the first item and rebuilds the dots. When looping, the adapter reports
 * Int.MAX_VALUE pages and maps each position to an item modulo the item count. Auto-turning is a
 * single Runnable posted on this view: startTurning, touch release and attaching repost it, and
 * touch down and detaching remove it.
 */
package com.brilalio.android.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.brilalio.android.util.DensityUtils
import holder.BannerHolder

/**
 * Carousel of pages (a ViewPager2) with a row of indicator dots at the bottom. Each page is built
 * by a BannerHolder from the holder creator given to setPages. With looping on and more than one
 * page, the pages repeat endlessly in both directions; startTurning moves to the next page at a
 * fixed interval, paused while the banner is touched or detached.
 */
class BannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val viewPager = ViewPager2(context)
    private val indicatorLayout = LinearLayout(context)
    private val pageAdapter = PageAdapter()

    private var holderCreator: (() -> BannerHolder)? = null
    /**
     * This is a private copy made by setPages. The adapter, the indicator and turnTask all read
     * its size.
     */
    private var datas: List<Any?> = emptyList()
    private var onItemClickListener: ((Int) -> Unit)? = null
    /**
     * Looping also needs two items or more; see isLooping.
     */
    private var canLoop = false
    /** Radius of the indicator dots in px; 0 keeps the drawables' own size. */
    private var indicatorRound = 0
    /** [selected, normal] drawables of the indicator dots. */
    private var indicatorRes: IntArray? = null
    /**
     * Stays true once startTurning has run; touch and attach events check it to decide whether to
     * repost turnTask.
     */
    private var turning = false
    private var autoTurningTime = 0L

    /**
     * The task reschedules itself after each step. Every other place that posts it removes it
     * first, so copies never pile up.
     */
    private val turnTask = object : Runnable {
        override fun run() {
            if (turning && datas.size > 1) {
                val next = viewPager.currentItem + 1
                // Past the last page of a non-looping banner it jumps back to page 0 without
                // animation. A looping banner's next page lies within its huge range.
                viewPager.setCurrentItem(if (next < pageAdapter.itemCount) next else 0, next < pageAdapter.itemCount)
                postDelayed(this, autoTurningTime)
            }
        }
    }

    init {
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        indicatorLayout.orientation = LinearLayout.HORIZONTAL
        indicatorLayout.gravity = Gravity.CENTER_VERTICAL
        // The dot row sits 10 dp above the bottom, centred horizontally.
        addView(indicatorLayout, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply { bottomMargin = DensityUtils.dp2px(context, 10f) })
        viewPager.adapter = pageAdapter
        // Every page change, whether swiped or automatic, recolours the dots.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                updateIndicator()
            }
        })
    }

    fun setCanLoop(canLoop: Boolean) {
        // Only a real change resets, since a reset jumps back to the first item.
        if (this.canLoop != canLoop) {
            this.canLoop = canLoop
            resetPages()
        }
    }

    fun setPageIndicatorRound(round: Int) {
        indicatorRound = round
        updateIndicator()
    }

    fun setPageIndicator(indicatorRes: IntArray) {
        this.indicatorRes = indicatorRes
        buildIndicator()
    }

    fun setPages(holderCreator: () -> BannerHolder, datas: List<Any?>) {
        this.holderCreator = holderCreator
        // The list is copied, so later changes to the caller's list cannot make the adapter's item
        // count disagree with what it binds.
        this.datas = ArrayList(datas)
        resetPages()
    }

    fun setOnItemClickListener(listener: (position: Int) -> Unit) {
        onItemClickListener = listener
    }

    /** Turns to the next page every autoTurningTime ms (only while there are two pages or more). */
    fun startTurning(autoTurningTime: Long) {
        // Removing first stops a second call from leaving two tasks running; the new interval
        // counts from now.
        removeCallbacks(turnTask)
        this.autoTurningTime = autoTurningTime
        turning = true
        postDelayed(turnTask, autoTurningTime)
    }

    /** The data index shown, or -1 with no pages. */
    private fun getCurrentPosition(): Int = if (datas.isEmpty()) -1 else viewPager.currentItem % datas.size

    private fun isLooping() = canLoop && datas.size > 1

    /** Shows the new pages from the first one. A looping pager starts mid-range so it can go back too. */
    private fun resetPages() {
        // The adapter is notified before moving, so setCurrentItem sees the new item count.
        pageAdapter.notifyDataSetChanged()
        if (datas.isNotEmpty()) {
            // For a looping pager, middle is Int.MAX_VALUE / 2 = 1073741823. With 5 items the
            // remainder 3 is subtracted, giving 1073741820: a position that shows item 0 with
            // about a billion pages on each side.
            val middle = pageAdapter.itemCount / 2
            viewPager.setCurrentItem(if (isLooping()) middle - middle % datas.size else 0, false)
        }
        buildIndicator()
    }

    private fun buildIndicator() {
        indicatorLayout.removeAllViews()
        // A banner with one item or none gets no dots, as does one without indicator drawables.
        if (indicatorRes == null || datas.size <= 1) {
            return
        }
        for (i in datas.indices) {
            indicatorLayout.addView(View(context))
        }
        updateIndicator()
    }

    private fun updateIndicator() {
        val res = indicatorRes ?: return
        val current = getCurrentPosition()
        // The space between dots is the radius when one is set, otherwise 4 dp, split into half
        // margins on both sides.
        val gap = if (indicatorRound > 0) indicatorRound else DensityUtils.dp2px(context, 4f)
        for (i in 0 until indicatorLayout.childCount) {
            val dot = indicatorLayout.getChildAt(i)
            // res[0] is used for the current item and res[1] for the others; a missing drawable
            // leaves that dot unchanged.
            val drawable = ContextCompat.getDrawable(context, if (i == current) res[0] else res[1]) ?: continue
            var width = drawable.intrinsicWidth
            var height = drawable.intrinsicHeight
            // For example, radius 5 px and a 20x10 drawable give a 20x10 dot, and a drawable
            // without an intrinsic size gives a 10x10 square.
            if (indicatorRound > 0) {
                // The dot is 2 radii high; its width keeps the drawable's proportions.
                width = if (width > 0 && height > 0) indicatorRound * 2 * width / height else indicatorRound * 2
                height = indicatorRound * 2
            }
            dot.background = drawable
            dot.layoutParams = LinearLayout.LayoutParams(width, height).apply {
                leftMargin = gap / 2
                rightMargin = gap / 2
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            // A finger down stops the timer so a page does not turn under a drag.
            MotionEvent.ACTION_DOWN -> removeCallbacks(turnTask)
            // Releasing restarts a full interval rather than resuming the old one.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (turning) {
                removeCallbacks(turnTask)
                postDelayed(turnTask, autoTurningTime)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // turning survives detaching, so a re-attached banner resumes turning by itself.
        if (turning) {
            removeCallbacks(turnTask)
            postDelayed(turnTask, autoTurningTime)
        }
    }

    override fun onDetachedFromWindow() {
        // The callback is removed before detaching so nothing stays pending while off window;
        // turning stays true.
        removeCallbacks(turnTask)
        super.onDetachedFromWindow()
    }

    /**
     * Keeps the BannerHolder that built the page so each bind can reuse it.
     */
    private class PageViewHolder(view: View, val bannerHolder: BannerHolder) : RecyclerView.ViewHolder(view)

    private inner class PageAdapter : RecyclerView.Adapter<PageViewHolder>() {
        /**
         * Int.MAX_VALUE pages let a looping banner be swiped practically forever in either
         * direction.
         */
        override fun getItemCount(): Int = if (isLooping()) Int.MAX_VALUE else datas.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
            // Pages are created only when itemCount > 0, which needs items from setPages, so
            // holderCreator is set by then.
            val bannerHolder = holderCreator!!.invoke()
            val view = bannerHolder.createView(parent.context)
            // ViewPager2 needs every page to fill it.
            view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return PageViewHolder(view, bannerHolder)
        }

        override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
            // Maps a pager position to an item; for example, position 7 with 3 items binds item 1,
            // and a click on that page reports index 1.
            val index = position % datas.size
            holder.bannerHolder.updateUI(holder.itemView.context, index, datas[index])
            holder.itemView.setOnClickListener { onItemClickListener?.invoke(index) }
        }
    }
}
