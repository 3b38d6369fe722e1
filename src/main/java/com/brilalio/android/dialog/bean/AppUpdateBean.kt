/*
 * Parcelable update record with order id, state and APK address; orderId defaults to -1.
 */
package com.brilalio.android.dialog.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AppUpdateBean(
    var orderId: Int = -1,
    var state: Int,
    var apkUrl: String
) : Parcelable
