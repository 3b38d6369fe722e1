/*
 * Adds a suppressed exception to a cause through Throwable.addSuppressed when the SDK level is 19
 * or more, and through the parent helper otherwise.
 */
package compat

import app.exception.SuppressionHelper

/**
 * default strategy compat for android
 */
open class SuppressionStrategy : SuppressionHelper() {

    fun isSdkAtLeast(version: Int): Boolean =
        SuppressionSdkVersion.sdkInt?.let { it >= version } ?: true

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isSdkAtLeast(19)) cause.addSuppressed(exception)
        else super.addSuppressed(cause, exception)
    }

    private object SuppressionSdkVersion {
        @JvmField
        val sdkInt: Int? = runCatching {
            Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
        }.getOrNull()?.takeIf { it > 0 }
    }

}
