/*
 * Splits a millisecond count into hours, minutes and seconds, dropping any partial second;
 * Locale.ROOT keeps Latin digits on every device.
 */
package com.brilalio.android.util

import java.util.Locale

object TimeUtils {

    /** Formats a duration in ms as "mm:ss", or "H:mm:ss" from one hour on; negatives count as 0. */
    fun formatDuration(millis: Long): String {
        // For example, 3,725,400 ms is 3725 s and gives "1:02:05", while 65,999 ms gives "01:05".
        val totalSeconds = millis.coerceAtLeast(0) / 1000
        val hours = totalSeconds / 3600
        val minutes = totalSeconds % 3600 / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) {
            String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.ROOT, "%02d:%02d", minutes, seconds)
        }
    }
}
