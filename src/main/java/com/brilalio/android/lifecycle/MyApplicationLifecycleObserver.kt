/*
 * Logs a message each time the observed lifecycle reaches ON_START or ON_STOP, through
 * annotation-dispatched handlers, and keeps no state.
 */
package com.brilalio.android.lifecycle

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class MyApplicationLifecycleObserver : LifecycleObserver {

    /**
     * 应用程序进入前台
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForeground() {
        // Logs at error level under the same tag as the stop handler.
        Log.e("Lifecycle_App", "onAppForeground")
    }

    /**
     * 应用程序进入后台
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackground() {
        Log.e("Lifecycle_App", "onAppBackground")
    }
}
