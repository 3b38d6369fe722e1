package com.brilalio.android.login.bean

import android.os.Parcelable
import com.brilalio.android.my.bean.UserInfoBean
import kotlinx.android.parcel.Parcelize

/**
 * 登录的用户信息
 */
@Parcelize
data class LoginBean(
    val id: Int,
    val token: String,
    var is_real: Int,
    var user: UserInfoBean
) : Parcelable
