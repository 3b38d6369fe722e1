package com.brilalio.android.base.http.data

/**
 * Only id is required; tradeAmount is the one mutable field.
 */
data class Member(
    val id: String, //UID
    val avatar: String? = null, //头像
    val name: String? = null, //名字
    val balance: Int = 0, //余额
    val signal: String? = null, //签名
    var tradeAmount: Int = 0 //交易额度
)
