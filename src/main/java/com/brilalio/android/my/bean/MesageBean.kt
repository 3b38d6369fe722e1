/*
 * Holds one message record; @Parcelize makes it Parcelable, and only msg_status can change after
 * construction.
 */
package com.brilalio.android.my.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MesageBean(
    val app_id: Int,
    val title: String,
    val content: String,
    val datetime: String,
    val id: Int,
    var msg_status: Int,
) : Parcelable
