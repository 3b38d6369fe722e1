/*
 * Shows an empty-list placeholder: an inflated layout with a message TextView and an ImageView,
 * styled from XML attributes and centered in this FrameLayout. The init block inflates the layout,
 * reads the styled attributes once, and then adds the inflated root as the only child. Callers can
 * later change the message or the root's bottom margin through the public helpers. When XML
 * supplies any compound drawable for the text, the separate image is hidden, so the icon appears
 * beside the message instead.
 */
package com.brilalio.android.home.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import com.brilalio.android.R.styleable
import com.brilalio.android.util.DensityUtils
import com.taolianlian.android.R

class TllListEmptyView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Inflated root, kept so that setEmptyMarginBottm can change its margin after addView has
     * given it FrameLayout params.
     */
    private lateinit var view: View
    /**
     * Callers can read this to style the message directly, but only initView assigns it.
     */
    lateinit var emptyTextView: TextView
        private set
    lateinit var emptyImageView: ImageView
        private set

     init {
        initView(attrs, defStyleAttr)
    }

    private fun initView(attrs: AttributeSet?, defStyle: Int) {
        // Inflated with attachToRoot false, so that the root can be added at the end of initView
        // with its own centered MATCH_PARENT params.
        view = LayoutInflater.from(context).inflate(R.layout.layout_view_empty, this, false)
        emptyTextView = view.findViewById(R.id.emptyTextView)
        emptyImageView = view.findViewById(R.id.emptyImageView)

        // With no XML attributes, nothing is styled and the image keeps the visibility set in the
        // layout file.
        if (attrs != null) {
            // the numbers below are attribute positions in the TllEmptyView styleable
            val a =
                context.obtainStyledAttributes(attrs, styleable.TllEmptyView, defStyle, 0)

            emptyTextView.setTextColor(
                a.getColor(
                    9,
                    ContextCompat.getColor(context, R.color.bg_color_999999)
                )
            )
            // The size is read in pixels and applied with COMPLEX_UNIT_PX, so it is not scaled a
            // second time; the fallback is 16dp converted to pixels.
            emptyTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                a.getDimensionPixelSize(
                    10,
                    DensityUtils.dp2px(context, 16f)
                ).toFloat()
            )
            if (a.hasValue(8)) {
                emptyTextView.text =
                    a.getText(8)
            }
            if (a.hasValue(7)) {
                emptyImageView.setImageDrawable(
                    a.getDrawable(7)
                )
            }
            if (a.hasValue(6)) {
                emptyImageView.background =
                    a.getDrawable(6)
            }
            // The image margin is touched only when the attribute is present, so the image
            // otherwise keeps the margin from the layout file.
            if (a.hasValue(5)) {
                val lp = (emptyImageView.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    bottomMargin = a.getDimensionPixelSize(
                        5,
                        DensityUtils.dp2px(context, 20f)
                    )
                }
                emptyImageView.layoutParams = lp
            }

            var startDrawable: Drawable? = null
            if (a.hasValue(3)) {
                startDrawable = a.getDrawable(3)
            }
            var endDrawable: Drawable? = null
            if (a.hasValue(1)) {
                endDrawable = a.getDrawable(1)
            }
            var topDrawable: Drawable? = null
            if (a.hasValue(4)) {
                topDrawable = a.getDrawable(4)
            }
            var bottomDrawable: Drawable? = null
            if (a.hasValue(0)) {
                bottomDrawable =
                    a.getDrawable(0)
            }
            // Any one of the four side drawables counts; the padding between drawable and text
            // falls back to 3dp converted to pixels.
            val hasDrawable =
                startDrawable != null || endDrawable != null || topDrawable != null || bottomDrawable != null
            if (hasDrawable) {
                val drawablePadding =
                    a.getDimensionPixelSize(2,
                        DensityUtils.dp2px(context, 3f))
                // The relative variant places start and end by layout direction, so in a
                // right-to-left locale the start drawable appears on the right.
                emptyTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    startDrawable,
                    topDrawable,
                    endDrawable,
                    bottomDrawable
                )
                emptyTextView.compoundDrawablePadding = drawablePadding

                // Visibility is set explicitly in both branches, which overrides whatever the
                // layout file declares for the image.
                emptyImageView.visibility = GONE
            } else {
                emptyImageView.visibility = VISIBLE
            }
            // Recycled only after every read is done, because the TypedArray must not be used
            // after recycle.
            a.recycle()
        }
        val layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        layoutParams.gravity = Gravity.CENTER
        addView(view, layoutParams)
    }

    fun setEmptyText(@StringRes resId: Int) {
        emptyTextView.setText(resId)
    }

    /**
     * The default is 100dp converted to pixels, while an explicit argument is taken as raw pixels.
     * Reassigning layoutParams requests a new layout, so the new margin takes effect.
     */
    fun setEmptyMarginBottm(bottomMargin: Int = DensityUtils.dp2px(context, 100f)) {
        val lp = (view.layoutParams as? MarginLayoutParams)?.apply {
            this.bottomMargin = bottomMargin
        }
        view.layoutParams = lp
    }
}
