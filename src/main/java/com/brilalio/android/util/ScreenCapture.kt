/*
 * Turns a View's pixels into a Bitmap and saves or publishes image files. captureView uses
 * PixelCopy from Android O on, which is asynchronous and reports on the main looper; below O it
 * draws the view into a canvas and calls back at once. The callback runs only when a bitmap is
 * obtained, and a failed PixelCopy just logs. saveBitmapToCache writes a JPEG under the cache
 * image folder, and insertImageToMediaStore adds an existing file to MediaStore.
 */
package com.brilalio.android.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.View
import android.view.Window
import java.io.File
import kotlin.Pair

object ScreenCapture {
    private val TAG = ScreenCapture::class.java.simpleName

    fun saveBitmapToCache(context: Context?, bitmap: Bitmap?): Pair<File?, Boolean> {
        val cacheRoot: File?
        val imageDir: File?
        val isSuc: Boolean
        // External cache is used when media is mounted or the storage is not removable; otherwise
        // internal cacheDir. A null context leaves cacheRoot null.
        cacheRoot = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
            context?.externalCacheDir
        } else {
            context?.cacheDir
        }
        // With no context, imageDir and file stay null, and that null file is passed on to
        // BitmapSaver.
        imageDir = if (cacheRoot != null) File(cacheRoot, "image") else null
        if (imageDir != null && !imageDir.exists()) {
            imageDir.mkdirs()
        }

        // The name is the current time in milliseconds, e.g. tll-<millis>.jpeg, so two saves in
        // the same millisecond would get the same name.
        val file = if (imageDir != null) File(imageDir, "tll-${System.currentTimeMillis()}.jpeg") else null
        isSuc = BitmapSaver.save(bitmap, file, quality = 80)
        return Pair(file, isSuc)
    }

    fun captureView(view: View, window: Window, bitmapCallback: (Bitmap) -> Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LogUtils.d(TAG, "captureView version O 以上")
            // The view must be laid out; a width or height of 0 makes createBitmap throw.
            val bitmap = Bitmap.createBitmap(
                view.width, view.height,
                Bitmap.Config.ARGB_8888
            )
            val locations = IntArray(2)
            // Window coordinates of the view's top-left corner. For example, a 1080x600 view at
            // (0, 200) copies Rect(0, 200, 1080, 800).
            view.getLocationInWindow(locations)
            PixelCopy.request(window, Rect(
                locations[0], locations[1],
                locations[0] + view.width, locations[1] + view.height
            ), bitmap, { copyResult: Int ->
                onPixelCopyFinished(bitmapCallback, bitmap, copyResult)
            }, Handler(Looper.getMainLooper()))
        } else {
            LogUtils.d(TAG, "captureView version O 以下")
            // RGB_565 has no alpha channel, so transparent areas of the view lose their
            // transparency.
            val tBitmap = Bitmap.createBitmap(view.width, view.height,
                Bitmap.Config.RGB_565
            )
            val canvas = Canvas(tBitmap)
            view.draw(canvas)
            // Detaches the bitmap from the canvas before it is passed on.
            canvas.setBitmap(null)
            bitmapCallback(tBitmap)
        }
    }

    private fun onPixelCopyFinished(bitmapCallback: (Bitmap) -> Unit, bitmap: Bitmap, copyResult: Int) {
        if (copyResult == PixelCopy.SUCCESS) {
            LogUtils.d(TAG, "captureView 获取到 bitmap")
            bitmapCallback(bitmap)
        } else {
            LogUtils.d(TAG, "captureView 未获取到 bitmap, copyResult = $copyResult")
        }
    }

    /**
     * Returns false for a null or missing file; otherwise the result is true only when
     * MediaStoreUtils returns a URI.
     */
    fun insertImageToMediaStore(context: Context?, imagePath: File?): Boolean{
        val uri : Uri?
        if (imagePath != null && imagePath.exists()){
            uri = MediaStoreUtils.insertImage(imagePath, context, imagePath.name, "TLL")
            return uri != null
        }

        return false
    }
}
