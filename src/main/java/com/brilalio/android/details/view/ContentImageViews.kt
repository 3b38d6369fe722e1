/*
 * Stacks one full-width ImageView per image vertically, each filled asynchronously from its URL.
 * setImages clears the old children and hides the view for a null list; for each bean it creates
 * an ImageView with the optional placeholder and the scale type from the attributes, tags it with
 * the bean, and hands it to CoilUtils together with an ImageLoadCallback. That callback drops a
 * result whose ImageView was removed by a later setImages call or whose tag no longer matches its
 * bean.
 */
package com.brilalio.android.details.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.brilalio.android.home.beans.GoodImagaBean
import com.brilalio.android.util.CoilUtils
import com.brilalio.android.util.DensityUtils
import com.brilalio.android.R as AppR

/**
 * 商品内容图片，支持显示本地数据和远程数据
 */
class ContentImageViews @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var placeholder: Drawable? = null
    /**
     * Kept when the attribute is missing or out of range.
     */
    private var scaleType = ImageView.ScaleType.FIT_CENTER

    /**
     * Each position here is a value read from attribute index 1, so reordering the array changes
     * which scale type each value selects.
     */
    private val scaleTypes = arrayOf(
        ImageView.ScaleType.MATRIX,
        ImageView.ScaleType.FIT_XY,
        ImageView.ScaleType.FIT_START,
        ImageView.ScaleType.FIT_CENTER,
        ImageView.ScaleType.FIT_END,
        ImageView.ScaleType.CENTER,
        ImageView.ScaleType.CENTER_CROP,
        ImageView.ScaleType.CENTER_INSIDE
    )

    /**
     * 7dp converted to pixels as a Float, computed on first access; this class never reads it.
     */
    val round7 by lazy { DensityUtils.dp2px(context, 7f).toFloat() }

    init {
        applyAttributes(attrs, defStyleAttr)
    }

    /**
     * 应用自定义属性
     */
    fun applyAttributes(attrs: AttributeSet?, defStyle: Int) {
        orientation = VERTICAL

        if (attrs == null) return
        context.obtainStyledAttributes(attrs, AppR.styleable.ContentImages, defStyle, 0).apply {
            placeholder = getDrawable(0)
            // Example: a value of 6 picks CENTER_CROP, while -1 (unset) or 8 fails the range check
            // and FIT_CENTER stays.
            val scaleTypeIndex = getInt(1, -1)
            if (scaleTypeIndex in scaleTypes.indices) {
                scaleType = scaleTypes[scaleTypeIndex]
            }
        }.recycle()
    }

    /**
     * 创建图片视图
     */
    fun createImageView(): ImageView {
        val imageView = ImageView(context)
        placeholder?.let { imageView.setImageDrawable(it) }
        imageView.scaleType = scaleType

        // The height starts as WRAP_CONTENT; ImageLoadCallback later replaces it with a height
        // taken from the image's aspect ratio.
        val lp = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        imageView.layoutParams = lp
        return imageView
    }

    /**
     * 查看单张图片
     */
    fun setImage(url: String?) {
        // A null url leaves the current images in place, unlike setImages(null), which hides the
        // view.
        url?.let { setImages(listOf(GoodImagaBean(url = it))) }
    }
    /**
     * 查看单张图片
     */
    fun setImageBean(image: GoodImagaBean?) {
        image?.let { setImages(listOf(it)) }
    }

    /**
     * 动态设置多张图片
     */
    fun setImages(images: List<GoodImagaBean>?) {
        // Clearing first detaches earlier ImageViews, so their pending callbacks see a null parent
        // and do nothing.
        this.removeAllViews()

        if (images == null) {
            this.visibility = View.GONE
             return

        }
        // An empty list leaves the view visible but with no children.
        this.visibility = View.VISIBLE
        for (index in images.indices) {
            val imageView = createImageView()
            val imageBean = images[index]
            // The tag is set before the load starts, so the callback can check that this view
            // still belongs to this bean.
            imageView.tag = imageBean

            CoilUtils.loadDrawableAsync(imageBean.url,ImageLoadCallback(imageView, imageBean, this))
            this.addView(imageView)
        }
    }

}
