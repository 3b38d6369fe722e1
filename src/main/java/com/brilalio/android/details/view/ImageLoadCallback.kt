/*
 * Takes a loaded drawable for one ImageView in ContentImageViews, sizes that view to the image's
 * aspect ratio, and then shows it. It returns after only a debug log when the drawable or bean is
 * null, when the view has left its parent, or when the view's tag no longer equals the bean, so
 * late results never land in a removed or reassigned view. Positive dimensions from the bean take
 * precedence over the drawable's own.
 */
package com.brilalio.android.details.view

import android.graphics.drawable.Drawable
import android.os.Looper
import android.widget.ImageView
import com.brilalio.android.home.beans.GoodImagaBean
import com.brilalio.android.util.DrawableCallback
import com.brilalio.android.util.LogUtils

class ImageLoadCallback(
    private val imageView: ImageView,
    private val imageBean: GoodImagaBean?,
    private val contentImageViews: ContentImageViews
) : DrawableCallback {
    override fun onDrawable(drawable: Drawable?) {
        if (drawable == null || imageView.parent == null || imageBean == null || imageBean != imageView.tag) {
            LogUtils.d(
                "ContentImageViews",
                "setImages 2 imageView.parent:${imageView.parent},imageW:${drawable?.intrinsicWidth}, imageH:${drawable?.intrinsicHeight},tag:${imageView.tag},url:${imageBean},,${Thread.currentThread() == Looper.getMainLooper().thread}"
            )
            return
        }
        val intrinsicWidth = if (imageBean.width > 0) imageBean.width else drawable.intrinsicWidth
        val intrinsicHeight = if (imageBean.height > 0) imageBean.height else drawable.intrinsicHeight
        // The width falls back from the laid-out width to the measured width, then to the
        // container's two widths, because a load can finish before layout.
        var imageW = imageView.width

        if (imageW == 0) {
            imageW = imageView.measuredWidth
        }
        if (imageW == 0) {
            imageW = contentImageViews.width
        }
        if (imageW == 0) {
            imageW = contentImageViews.measuredWidth
        }
        val lp = imageView.layoutParams
        // 按图片宽高比计算显示高度
        val imageH: Int = (imageW.toFloat() / intrinsicWidth * intrinsicHeight).toInt()
        lp.height = imageH
        LogUtils.d(
            "ContentImageViews",
            "setImages 1 intrinsicWidth:$intrinsicWidth,intrinsicHeight:$intrinsicHeight,intrinsicWidth:${drawable.intrinsicWidth},intrinsicHeight:${drawable.intrinsicHeight},imageW:$imageW, imageH:$imageH,tag:${imageView.tag},url:${imageBean},,${Thread.currentThread() == Looper.getMainLooper().thread}"
        )
        // Reassigning layoutParams requests a new layout, so the new height takes effect.
        imageView.layoutParams = lp
        imageView.setImageDrawable(drawable)
    }
}
