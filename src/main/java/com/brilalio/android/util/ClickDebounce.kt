/*
 * One timestamp shared by the whole app, so a click anywhere blocks any other click for the next
 * 800 ms.
 */
package com.brilalio.android.util

import android.os.SystemClock

object ClickDebounce {

    private const val MIN_INTERVAL_MS = 800L

    private var lastClickTime = 0L

    /** True when this click comes within [MIN_INTERVAL_MS] of the last accepted one. */
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // A blocked click leaves the timestamp unchanged: clicks at 1000, 1500 and 1900 ms give
        // accepted, blocked, accepted.
        if (lastClickTime != 0L && now - lastClickTime < MIN_INTERVAL_MS) {
            return true
        }
        lastClickTime = now
        return false
    }
}
