/*
 * Shows a price as a currency-mark TextView followed by a number TextView, styled from the
 * CollectionMoney attributes read by index. The layout is always inflated and made horizontal, but
 * without an AttributeSet the styling step is skipped. The mark takes its own color and size when
 * indices 1 and 2 are set, and otherwise uses the shared color at index 5 (default white) and size
 * at index 6 (default 14dp), which the number always uses. setMoneyNum replaces the number text at
 * runtime.
 */
package com.brilalio.android.details.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.brilalio.android.util.DensityUtils
import com.taolianlian.android.R
import com.brilalio.android.R as AppR

/**
 * 藏品定制化参数View
 */
class CollectionMoneyView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        applyAttributes(attrs, defStyleAttr)
    }

    fun applyAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        LayoutInflater.from(context).inflate(R.layout.view_collection_money, this, true)
        orientation = HORIZONTAL

        // Without attrs, both TextViews keep the colors, sizes and margins from the layout file.
        if (attrs == null) return

        context.obtainStyledAttributes(attrs, AppR.styleable.CollectionMoney, defStyleAttr, 0)
            .apply {
                // Example: with indices 5 and 6 unset, the number and the mark are both white at
                // the pixel size of 14dp.
                val defaultTextColor = getColor(5, Color.WHITE)
                val defaultTextSize = getDimensionPixelSize(
                    6, DensityUtils.dp2px(context, 14f)
                )
                
                // 设置美元符号颜色和大小（如果有单独设置）
                val markTextColor = if (hasValue(1)) {
                    getColor(1, Color.WHITE)
                } else {
                    defaultTextColor
                }
                val markTextSize = if (hasValue(2)) {
                    getDimensionPixelSize(2, defaultTextSize)
                } else {
                    defaultTextSize
                }
                
                // 应用颜色和大小到美元符号
                findViewById<TextView>(AppR.id.moneyMarkText).apply {
                    setTextColor(markTextColor)
                    // getDimensionPixelSize already returns pixels, so COMPLEX_UNIT_PX stops the
                    // size from being scaled a second time.
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, markTextSize.toFloat())
                }
                
                // 应用颜色和大小到价格文字
                findViewById<TextView>(AppR.id.moneyNumText).apply {
                    setTextColor(defaultTextColor) // 使用默认颜色
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize.toFloat())
                }

                if (hasValue(4)) {
                    val moneyNumText = getString(4)
                    findViewById<TextView>(AppR.id.moneyNumText).text = moneyNumText
                }

                if (hasValue(0)) {
                    val marginStart = getDimensionPixelSize(
                        0,
                        DensityUtils.dp2px(context, 2f)
                    )
                    (findViewById<TextView>(AppR.id.moneyNumText).layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart =
                        marginStart
                }
            }.recycle()
    }

    /**
     * 设置金额数值
     */
    fun setMoneyNum(moneyNum: String?) {
        // A null value leaves the number TextView empty.
        findViewById<TextView>(AppR.id.moneyNumText).text = moneyNum
    }
}
