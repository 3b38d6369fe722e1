/*
 * Contact record that Gson fills from JSON, with the two QQ group fields mapped from snake_case
 * keys; @Parcelize lets it travel between Android components.
 */
package com.brilalio.android.home.beans

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Contact(
    val address: String,
    val autor: String,
    val mobile: String,
    val qq: String,
    val gzh: String,
    @SerializedName("qq_group_qr")
    val qqGroupQr: String,
    @SerializedName("qq_group_key")
    val qqGroupKey: String
) : Parcelable
