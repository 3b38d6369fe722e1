/*
 * Renders a string to a QR bitmap. ZXing encodes it into a BitMatrix at the requested size, and
 * each cell is copied as a black or white pixel into an ARGB bitmap. addLogo may then paint a logo
 * over the centre. Any encoding or bitmap error is logged and yields null.
 */
package com.brilalio.android.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

object QrCodeUtils {

    /**
     * A QR code of the content, width x height pixels, black on white; a logo is drawn in the middle
     * at logoScale of the code's width. Null for empty content, a non-positive size or a failed
     * encoding.
     *
     * @param errorCorrection "L", "M", "Q" or "H"
     * @param margin the quiet zone in modules, e.g. "1"
     */
    fun createQrCode(
        content: String?,
        width: Int,
        height: Int,
        charset: String,
        errorCorrection: String,
        margin: String,
        black: Int,
        white: Int,
        logo: Bitmap?,
        logoScale: Float
    ): Bitmap? {
        if (content.isNullOrEmpty() || width <= 0 || height <= 0) return null
        return try {
            val hints = mapOf(
                EncodeHintType.CHARACTER_SET to charset,
                EncodeHintType.ERROR_CORRECTION to errorCorrection,
                EncodeHintType.MARGIN to margin
            )
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
            // The pixel buffer is row-major: pixel (x, y) sits at y * width + x, matching the
            // stride passed to setPixels.
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    pixels[y * width + x] = if (matrix.get(x, y)) black else white
                }
            }
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
            // A logo hides modules, which the code's error correction has to make up for; a higher
            // errorCorrection level tolerates a larger logo.
            if (logo != null && logo.width > 0 && logoScale > 0f) addLogo(bitmap, logo, logoScale)
            bitmap
        } catch (e: Exception) {
            LogUtils.e("QrCodeUtils", e)
            null
        }
    }

    private fun addLogo(qrCode: Bitmap, logo: Bitmap, logoScale: Float) {
        // For example, a 400 px code with logoScale 0.2 and a 100x50 logo draws the logo 80x40
        // from (160, 180), keeping its aspect ratio.
        val logoWidth = qrCode.width * logoScale
        val logoHeight = logoWidth * logo.height / logo.width
        val left = (qrCode.width - logoWidth) / 2
        val top = (qrCode.height - logoHeight) / 2
        Canvas(qrCode).drawBitmap(logo, null, RectF(left, top, left + logoWidth, top + logoHeight), null)
    }
}
