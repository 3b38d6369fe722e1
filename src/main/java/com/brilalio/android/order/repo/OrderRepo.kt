package com.brilalio.android.order.repo

import com.brilalio.android.base.BaseData
import com.brilalio.android.base.BaseRepository
import com.brilalio.android.base.http.RetrofitUtil
import com.brilalio.android.base.http.api.ApiService
import com.brilalio.android.order.bean.OrderPayBean
import com.brilalio.android.util.UserSession

/**
 * Every call except orderPay reads the token from UserSession.getToken(). orderPay takes its token
 * from the caller instead.
 */
class OrderRepo : BaseRepository() {
    private val api = RetrofitUtil.getService(ApiService::class.java)

    //支付
    suspend fun orderPay(
        sign: String,
        orderType: Int,
        payType: Int,
        token: String,
    ) = executeRequest { api.orderPay(sign, orderType, payType, token) }

    //支付检测
    suspend fun orderPayCheck(orderNo: String) =
        executeRequest { api.orderPayCheck(orderNo, UserSession.getToken()) }

    //取消订单
    suspend fun orderPayCancel(orderNo: String) =
        executeRequest { api.orderPayCancel(orderNo, UserSession.getToken()) }

    /**
     *  订单数据
     * @param status Int       订单状态
     */
    suspend fun myOrders(status: Int, page: Int) =
        executeRequest { api.myOrders(status, page, UserSession.getToken()) }

    /**
     * 订单详情
     */
    suspend fun orderdetail(orderno: String, status: Int) = executeRequest {
        api.orderdetail(orderno, status, UserSession.getToken())
    }

}
