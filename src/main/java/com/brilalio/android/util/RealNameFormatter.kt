/*
 * Maps any value other than 1 to "0", so unknown states count as not verified.
 */
package com.brilalio.android.util

object RealNameFormatter {
    /** The real-name state as the web page's JS bridge takes it: "1" verified, "0" not. */
    @JvmStatic
    fun format(isReal: Int): String = if (isReal == 1) "1" else "0"
}
