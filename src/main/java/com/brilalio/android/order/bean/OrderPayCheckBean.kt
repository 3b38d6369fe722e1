/*
 * Pairs an order number with its payment status, read by Gson from JSON and parcelable.
 */
package com.brilalio.android.order.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * payStatus stays -1 until it is set.
 */
@Parcelize
data class OrderPayCheckBean(
    @SerializedName("order_no")
    var orderNo: String = "",
    @SerializedName("pay_status")
    var payStatus: Int = -1
): Parcelable
