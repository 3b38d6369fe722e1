package com.brilalio.android.order.bean

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * 订单详情模型
 */
@Parcelize
data class OrderPayBean(
    var id: Int = -1,
    @SerializedName("user_id")
    var userId: Int = -1,
    @SerializedName("good_id")
    var goodId: String = "",
    @SerializedName("good_code")
    var goodCode: String = "",
    @SerializedName("good_url")
    val goodUrl: String? = null,
    @SerializedName("good_urls")
    val goodUrls: List<String>? = null,
    @SerializedName("good_num")
    var goodNum: String = "",
    @SerializedName("good_price")
    var goodPrice: String = "",
    @SerializedName("total_price")
    var totalPrice: String = "",
    @SerializedName("party_order_id")
    var partyOrderId: String = "",
    @SerializedName("total_stock")
    var totalStock: Int = -1,
    @SerializedName("good_author")
    var goodAuthor: String = "",
    @SerializedName("good_name")
    var goodName: String = "",
    @SerializedName("create_time")
    var createdTime: String = "",
    @SerializedName("order_desc")
    var description: String = "",
    @SerializedName("order_status")
    var orderStatus: Int = -1,
    @SerializedName("payinfo")
    var payinfo: String = "",
    @SerializedName("pay_price")
    var payPrice: String = "",
    @SerializedName("order_no")
    var orderNo: String = "",
    @SerializedName("paytime_expire")
    var paytimeExpire: String = "",
    @SerializedName("order_type")
    var orderType: String = "",
    @SerializedName("pay_type")
    var payType: Int = -1,
    @SerializedName("pay_time")
    var payTime: String = "",
    @SerializedName("pay_status")
    var status: Int = -1,
    var countdown: Int = 0,
    @SerializedName("cancel_reason")
    var cancelReason: String? = null,
    @SerializedName("cancel_time")
    var cancelTime: String? = null,
    var owner: Owner? = null,
    var transferinfo: List<Transferinfo>? = null,
    @SerializedName("author_name")
    var authorName: String = "",
    @SerializedName("author_img")
    var authorImg: String = "",
    @SerializedName("meta_txid")
    var metaTxid: String = "",
    @SerializedName("hash_code")
    var hashCode: String = "",
    @SerializedName("collection_code")
    var collectionCode: String = "",
    @SerializedName("token_id")
    var tokenId: String? = null
) : Parcelable
