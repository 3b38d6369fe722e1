/*
 * Carries two counts for Parcel transfer; Gson maps the JSON key collectcount onto collectCount,
 * which stays reassignable.
 */
package com.brilalio.android.my.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MesageNumBean(
    val count: Int,
    @SerializedName("collectcount")
    var collectCount: Int = 0,
) : Parcelable
