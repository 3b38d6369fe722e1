/*
 * Two ways to get a bitmap from a drawable: toBitmap copies a bitmap-backed drawable, and
 * toBitmapFallback renders any drawable onto a new canvas.
 */
package com.brilalio.android.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

/** Drawable → Bitmap; the bitmaps returned are new copies the caller may recycle. */
object DrawableUtils {

    /** Copies a BitmapDrawable's bitmap; null for any other drawable. */
    fun toBitmap(drawable: Drawable?): Bitmap? =
        (drawable as? BitmapDrawable)?.bitmap?.copy(Bitmap.Config.ARGB_8888, false)

    /** Draws any drawable at its intrinsic size (its bounds when it has none); null when it has no size. */
    fun toBitmapFallback(drawable: Drawable?): Bitmap? {
        drawable ?: return null
        // Drawables with no intrinsic size, such as colour drawables, report -1 and fall back to
        // their bounds. If the bounds are empty as well, e.g. 0×0, the method returns null.
        val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else drawable.bounds.width()
        val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else drawable.bounds.height()
        if (width <= 0 || height <= 0) return null
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // The bounds are saved and restored because setBounds changes the drawable itself, which
        // may also be drawn elsewhere.
        val oldBounds = drawable.copyBounds()
        drawable.setBounds(0, 0, width, height)
        drawable.draw(Canvas(bitmap))
        drawable.bounds = oldBounds
        return bitmap
    }
}
