/*
 * Update-check payload that Gson maps from snake_case JSON keys to camelCase properties;
 * forceUpdate is an Int and newVersionCode a String, so any numeric comparison needs a conversion
 * first.
 */
package com.brilalio.android.home.beans

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class UpdateBean(
    @SerializedName("update_log")
    val updateLog: String,
    @SerializedName("apk_url")
    val apkUrl: String,
    @SerializedName("force_update")
    val forceUpdate: Int,
    @SerializedName("new_version")
    val newVersion: String,
    @SerializedName("new_version_code")
    val newVersionCode: String
) : Parcelable
