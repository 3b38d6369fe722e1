package com.brilalio.android.util

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * 图片存储
 */
object BitmapSaver {
    fun save(
        bitmap: Bitmap?,
        file: File?,
        format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
        quality: Int = 20
    ): Boolean {
        // Returns false without touching the file when nothing can be written.
        if (bitmap == null || bitmap.isRecycled || file == null) {
            return false
        }

        if (!file.exists()) {
            file.createNewFile()
        }

        try {
            var compressed = false
            FileOutputStream(file).also {
                BufferedOutputStream(it).also { bStream ->
                    compressed = bitmap.compress(format, quality, bStream)
                    // The caller's bitmap is recycled here, so it must not be drawn afterwards.
                    bitmap.recycle()
                    System.gc()
                    bStream.close()
                    it.close()
                }
            }
            // A failed encoding leaves an empty or partial file: reported as not saved.
            return compressed
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Writes the bitmap (recycled afterwards, as in [save]) as a jpeg named [name] into the gallery
     * (MediaStore, [description] as its description); returns the new image's uri, or null when
     * nothing could be saved.
     */
    fun saveBitmap(bitmap: Bitmap?, context: Context?, name: String, description: String, quality: Int): Uri? {
        context ?: return null
        val file = File(context.cacheDir, name)
        if (!save(bitmap, file, quality = quality)) return null
        return MediaStoreUtils.insertImage(file, context, name, description).also { file.delete() }
    }
}
