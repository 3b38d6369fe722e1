/*
 * A SwipeRefreshLayout that stops intercepting a touch gesture once it moves mainly sideways, so
 * horizontally scrolling children get it instead of pull-to-refresh. DOWN records the start point,
 * each MOVE compares the offsets against the touch slop, and the horizontal decision latches until
 * UP or CANCEL. All other cases go to the superclass.
 */
package com.brilalio.android.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class SunnySwipeRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        SwipeRefreshLayout(context, attrs) {

    /**
     * True once the current gesture is judged horizontal; cleared on DOWN, UP and CANCEL.
     */
    private var isBeingDragged: Boolean = false
    private var touchSlop = 0
    private var downX = 0F
    private var downY = 0F

    init {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                isBeingDragged = false
                downX = ev.x
                downY = ev.y
            }
            MotionEvent.ACTION_MOVE -> {
                if (isBeingDragged){
                    // 如果正在拖拽的話，則不要拦截事件
                    return false
                }
                // Example with touchSlop 8: dx 20, dy 5 counts as horizontal and is not
                // intercepted; dx 20, dy 30 goes to the superclass.
                val xDiff = Math.abs(ev.x - downX)
                val yDiff = Math.abs(ev.y - downY)
                if(xDiff > touchSlop && xDiff > yDiff) {
                    // 若水平方向上的滑动距离大于竖直方向的滑动距离，并且水平方向上的滑动距离大于最小滑动距离的话，则认为用户想要在水平方向上拖动，此时不会触发下拉刷新
                    isBeingDragged = true
                    // 不要拦截事件
                    return false
                }
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                isBeingDragged = false
            }
        }
        //其它情况调用父类方法
        return super.onInterceptTouchEvent(ev)
    }
}
