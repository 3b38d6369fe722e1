/*
 * One Handler bound to the main looper, for posting work to the UI thread.
 */
package com.brilalio.android.util

import android.os.Handler
import android.os.Looper

object MainHandler {
    val mainHandler = Handler(Looper.getMainLooper())
}
