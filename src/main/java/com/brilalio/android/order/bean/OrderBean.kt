/*
 * Holds one order's ids, number, payment expiry and goods fields, read by Gson from snake_case
 * JSON keys and passable between Android components as a Parcelable.
 */
package com.brilalio.android.order.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Every property has a default, so unset numbers stay -1 and unset strings stay empty.
 */
@Parcelize
data class OrderBean(
    var id: Int = -1,
    @SerializedName("user_id")
    var userId: Int = -1,
    @SerializedName("order_no")
    var orderNo: String = "",
    @SerializedName("paytime_expire")
    var paytimeExpire: String = "",
    @SerializedName("good_id")
    var goodId: String = "",
    @SerializedName("good_code")
    var goodCode: String = "",
): Parcelable
