/*
 * Describes a transfer entry with its status, token, nickname, head image and user address, parsed
 * by Gson from snake_case JSON and parcelable.
 */
package com.brilalio.android.order.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * transStatus, tokenId and headImage may be null and start as null, while nickName and userAddress
 * default to empty strings.
 */
@Parcelize
data class Transferinfo(
    @SerializedName("trans_status")
    var transStatus: String? = null,
    @SerializedName("token_id")
    var tokenId: String? = null,
    @SerializedName("nick_name")
    var nickName: String = "",
    @SerializedName("head_image")
    var headImage: String? =null,
    @SerializedName("user_address")
    var userAddress: String = ""
): Parcelable
