/*
 * Publishes a JPEG file to the shared image collection. A MediaStore row is inserted with the
 * name, description and type, then the file's bytes are streamed into that row's uri. Any
 * exception on the way is logged and yields null.
 */
package com.brilalio.android.util

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File

object MediaStoreUtils {

    /** Copies the jpeg file into the gallery (Pictures); its uri there, or null when that failed. */
    fun insertImage(file: File, context: Context?, name: String, description: String): Uri? {
        val resolver = context?.contentResolver ?: return null
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, name)
            put(MediaStore.Images.Media.DESCRIPTION, description)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            // RELATIVE_PATH exists only from Android 10; older versions store the image in the
            // provider's default place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            }
        }
        return try {
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
            val out = resolver.openOutputStream(uri)
            // Without a stream the new row would stay empty in the gallery, so it is deleted
            // before returning null.
            if (out == null) {
                resolver.delete(uri, null, null)
                return null
            }
            out.use { file.inputStream().use { input -> input.copyTo(it) } }
            uri
        } catch (e: Exception) {
            LogUtils.e("MediaStoreUtils", e)
            null
        }
    }
}
