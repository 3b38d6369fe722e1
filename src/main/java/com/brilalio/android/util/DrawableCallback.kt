package com.brilalio.android.util

import android.graphics.drawable.Drawable

/**
 * Drawable回调
 */
interface DrawableCallback {
    /**
     * 回调方法
     */
    fun onDrawable(drawable: Drawable?)
}
