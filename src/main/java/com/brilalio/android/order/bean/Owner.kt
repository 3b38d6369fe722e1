/*
 * Holds a nickname and a time string from JSON, parcelable between Android components.
 */
package com.brilalio.android.order.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * cancelTime is filled from the create_time key.
 */
@Parcelize
data class Owner(
    @SerializedName("nick_name")
    var nickName: String = "",
    @SerializedName("create_time")
    var cancelTime: String = ""
): Parcelable
