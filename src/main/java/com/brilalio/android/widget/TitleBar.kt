/*
 * Lays out a FrameLayout with a back ImageView pinned to the start edge and a white 17 sp title
 * centred across the full width. The image stays gone until setLeftImageVisible,
 * setLeftOnClickListener or setUpLeftImage shows it.
 */
package com.brilalio.android.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.taolianlian.android.R

/**
 * A screen's title bar: a back image on the left (hidden until a screen sets its action) and the title
 * in the middle.
 */
class TitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val density = resources.displayMetrics.density
    private val leftImage = ImageView(context).apply {
        setImageResource(R.drawable.icon_title_back)
        scaleType = ImageView.ScaleType.CENTER
        contentDescription = "返回"
        visibility = GONE
    }
    private val titleText = TextView(context).apply {
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
    }

    init {
        // The back image's 48 dp touch width matches the bar's 48 dp minimum height, giving a
        // square target; density converts dp to px.
        addView(leftImage, LayoutParams((48 * density).toInt(), LayoutParams.MATCH_PARENT, Gravity.START or Gravity.CENTER_VERTICAL))
        addView(titleText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        minimumHeight = (48 * density).toInt()
    }

    fun setTitle(title: String?) {
        titleText.text = title
    }

    fun setLeftImageVisible(visible: Boolean) {
        leftImage.visibility = if (visible) VISIBLE else GONE
    }

    fun setLeftOnClickListener(onClick: () -> Unit) {
        setLeftImageVisible(true)
        leftImage.setOnClickListener { onClick() }
    }

    /** Shows the back image; a tap runs the screen's action (which closes it). */
    fun setUpLeftImage(onClick: () -> Boolean) {
        setLeftImageVisible(true)
        // The click only runs the action; its Boolean result is not read here. The back listener
        // classes return the activity's finishActivity result.
        leftImage.setOnClickListener { onClick() }
    }
}
