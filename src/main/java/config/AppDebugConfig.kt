/*
 * Reads the debuggable manifest flag from the application context on every access.
 */
package config

import android.content.pm.ApplicationInfo
import app.AppContextHolder

object AppDebugConfig {
    val isDebug: Boolean
        get() = AppContextHolder.getInstance().mainAppContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}
