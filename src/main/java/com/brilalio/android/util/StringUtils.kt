package com.brilalio.android.util

object StringUtils {
    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()

    @JvmStatic
    fun isNullOrBlank(text: String?): Boolean = text.isNullOrBlank()

    /** Keeps the first and last 6 characters and puts "..." between them; short texts stay whole. */
    @JvmStatic
    fun maskMiddle(text: String?): String {
        if (text == null) return ""
        // For example, the 13 characters "abcdefghijklm" become "abcdef...hijklm".
        return if (text.length <= 12) text else text.take(6) + "..." + text.takeLast(6)
    }
}
