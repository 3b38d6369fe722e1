/*
 * Wraps one pay_info string from JSON, parcelable for passing between components.
 */
package com.brilalio.android.order.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PayExpendBean(
    @SerializedName("pay_info")
    var pay_info: String = ""
): Parcelable
