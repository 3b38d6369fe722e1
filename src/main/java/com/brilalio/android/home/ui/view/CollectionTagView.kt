/*
 * Lays out a horizontal row of tag labels from a list of strings. Defaults for text color, size,
 * background, margin and padding come from resources in init, and styled XML attributes can
 * override them. setTags rebuilds the row from scratch. It creates one child per string, either
 * from an inflated item layout when from is 1 or as a styled TextView otherwise. An empty or null
 * list hides the view.
 */
package com.brilalio.android.home.ui.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brilalio.android.util.DensityUtils
import com.taolianlian.android.R

class CollectionTagView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var tagTextColor: Int = 0
    private var tagTextSize: Int = 0
    private var tagBackground: Drawable? = null
    private var itemMarginStart: Int = 0
    private var tagPaddingStart: Int = 0
    private var tagPaddingTop: Int = 0
    private var tagPaddingEnd: Int = 0
    private var tagPaddingBottom: Int = 0

    /**
     * Defaults are set before initAttributes so that each styled attribute read falls back to
     * them; top and bottom padding default to 0.
     */
    init {
        tagTextColor = ContextCompat.getColor(context, R.color.bg_color_f4d199)
        tagTextSize = DensityUtils.dp2px(context, 9F)
        tagBackground = ContextCompat.getDrawable(context, R.drawable.bg_produc_detail_tag)
        itemMarginStart = DensityUtils.dp2px(context, 10F)
        tagPaddingStart = DensityUtils.dp2px(context, 8F)
        tagPaddingEnd = DensityUtils.dp2px(context, 8F)
        initAttributes(attrs, defStyleAttr)
    }

    /**
     * Orientation is set regardless of attrs. Attributes are read only when the view is inflated
     * from XML, and the TypedArray is recycled after reading.
     */
    private fun initAttributes(attrs: AttributeSet?, defStyle: Int) {
        orientation = HORIZONTAL
        if (attrs != null) {
            val a: TypedArray =
                context.obtainStyledAttributes(attrs, com.brilalio.android.R.styleable.CollectionTag, defStyle, 0)

            tagTextColor = a.getColor(6, tagTextColor)
            tagTextSize = a.getDimensionPixelSize(7, tagTextSize)
            itemMarginStart = a.getDimensionPixelSize(1, itemMarginStart)
            // The background is replaced only when the attribute is present; otherwise the
            // resource default is kept.
            tagBackground = if (a.hasValue(0))
                a.getDrawable(0) else tagBackground
            tagPaddingStart = a.getDimensionPixelSize(4, tagPaddingStart)
            tagPaddingTop = a.getDimensionPixelSize(5, tagPaddingTop)
            tagPaddingBottom = a.getDimensionPixelSize(2, tagPaddingBottom)
            tagPaddingEnd = a.getDimensionPixelSize(3, tagPaddingEnd)

            a.recycle()
        }
    }

    /**
     * When from is 1, the item layout is inflated without a parent, so setTags must supply its
     * layout params. Otherwise a TextView is built with a pixel text size, a minimum size of 30 by
     * 15 dp, and params that fill the row height with itemMarginStart before it.
     */
    private fun createItemView(from: Int): View = if (from == 1) {
        LayoutInflater.from(context).inflate(R.layout.view_collection_tag_item, null)
    } else {
        TextView(context).apply {
            setTextColor(tagTextColor)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, tagTextSize.toFloat())
            setBackground(tagBackground)
            setPaddingRelative(tagPaddingStart, tagPaddingTop, tagPaddingEnd, tagPaddingBottom)
            minWidth = DensityUtils.dp2px(context, 30f)
            minHeight = DensityUtils.dp2px(context, 15f)
            gravity = Gravity.CENTER
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT
            ).apply {
                marginStart = itemMarginStart
                gravity = Gravity.CENTER_VERTICAL
            }
        }
    }

    fun setTags(tags: List<String>?, from: Int = 0) {
        // Previous children are removed first, so repeated calls replace the tags rather than
        // append to them.
        removeAllViews()
        if (tags.isNullOrEmpty()) {
            visibility = View.GONE
        } else {
            val labelNum = tags.size
            for (index in 0 until labelNum) {
                // The styling is applied to the inflated item's collection_tag_text child, so that
                // both paths use the same text color, size and padding.
                val itemView = if (from == 1) {
                    createItemView(from).apply {
                        val textView = findViewById<TextView>(R.id.collection_tag_text)
                        textView.setTextColor(tagTextColor)
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagTextSize.toFloat())
                        textView.setPaddingRelative(tagPaddingStart, tagPaddingTop, tagPaddingEnd, tagPaddingBottom)
                        textView.text = tags[index]
                    }
                } else (createItemView(from) as? TextView)?.apply {
                    text = tags[index]
                }
                // Inflated items need explicit wrap-content params carrying the start margin; the
                // TextView path already has its own params.
                if (from == 1) {
                    val params = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                    gravity = Gravity.CENTER_VERTICAL
                    params.marginStart = itemMarginStart
                    addView(itemView, params)
                } else {
                    addView(itemView)
                }
            }
            // Made visible again in case an earlier call with an empty list hid the view.
            visibility = View.VISIBLE
        }
    }

}
