/*
 * Holds one user's profile, made Parcelable by @Parcelize for passing between Android components.
 */
package com.brilalio.android.my.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Only is_real, is_invite and nick_name are var, so just these can change after construction.
 */
@Parcelize
data class UserInfoBean(
    val app_id: String,
    val card_no: String,
    val cell_phone: String,
    val create_time: String,
    val dhid: String,
    val head_image: String,
    val id: Int,
    val is_delete: Int,
    var is_real: Int,
    var is_invite: Int,
    val name: String,
    var nick_name: String,
    val invite_code: String,
    val update_time: String,
    val user_address: String,
    val user_address_simple: String,
) : Parcelable
