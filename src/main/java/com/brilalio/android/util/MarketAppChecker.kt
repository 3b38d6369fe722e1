package com.brilalio.android.util

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Whether an app store that handles market:// links is installed. */
object MarketAppChecker {

    fun hasMarketAppInstalled(context: Context): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
        return context.packageManager.queryIntentActivities(intent, 0).isNotEmpty()
    }
}
