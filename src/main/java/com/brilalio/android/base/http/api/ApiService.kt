/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Retrofit builds an implementation
 * whose suspend methods call the relative path in each annotation and resume with the parsed body.
 * Every method returns a BaseData wrapper around its payload, such as a banner list or an order
 * bean, and callers unwrap that envelope themselves. A non-2xx response makes the call throw
 * HttpException rather than return. Most methods take the session token as an explicit query
 * parameter; the config, verification code, login, goods list and product detail calls do not. The
 * payment methods share OrderPayBean: orderPay starts a payment, while orderPayCheck,
 * orderPayCancel and orderdetail address an existing order by its order number.
 */
package com.brilalio.android.base.http.api

import com.brilalio.android.base.BaseData
import com.brilalio.android.giveaway.beans.GiveAwayBean
import com.brilalio.android.home.beans.CollectionBean
import com.brilalio.android.home.beans.ConFigBean
import com.brilalio.android.home.beans.HomeBannerBean
import com.brilalio.android.login.bean.LoginBean
import com.brilalio.android.my.bean.CollectBean
import com.brilalio.android.my.bean.MesageBean
import com.brilalio.android.my.bean.MesageNumBean
import com.brilalio.android.my.bean.UserInfoBean
import com.brilalio.android.order.bean.OrderPayBean
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {

    /**
     * 获取系统配置
     */
    @GET("collect/public/getsysconfig")
    suspend fun getSysconFig(@Query("appId") appId: String?): BaseData<ConFigBean?>

    /**
     * 获取首页banner
     */
    @GET("banner/list")
    suspend fun reqHomeBanner(@Query("token") token: String?): BaseData<List<HomeBannerBean>>

    /**
     * 获取转赠列表
     */
    @GET("collect/user/formto")
    suspend fun reqGiveAway(
        @Query("token") token: String?,
        @Query("status") status: Int
    ): BaseData<List<GiveAwayBean>>

    /**
     * 发送验证码
     */
    @POST("collect/sms/send")
    suspend fun sendVerificationCode(@Query("mobile") mobile: String): BaseData<String>

    /**
     * 获取用户信息
     */
    @POST("collect/user/getuser")
    suspend fun getUser(@Query("token") token: String): BaseData<UserInfoBean>

    /**
     * 登录
     */
    @POST("collect/public/login")
    suspend fun login(
        @Query("mobile") mobile: String,
        @Query("code") code: String,
        @Query("appid") appId: String,
        @Query("dhid") dhid: String
    ): BaseData<LoginBean>

    /**
     * 注销
     */
    @POST("collect/user/deluser")
    suspend fun delUser(@Query("token") token: String): BaseData<String>

    /**
     * 退出登录
     */
    @POST("collect/user/logout")
    suspend fun logOut(@Query("token") token: String): BaseData<String>

    /**
     * 投诉与建议
     */
    @POST("collect/user/feedback")
    suspend fun complaint(
        @Query("content") content: String,
        @Query("token") token: String
    ): BaseData<String>

    // 获取未读消息数量
    @POST("collect/user/unMessageCount")
    suspend fun unMessageCount(@Query("token") token: String?): BaseData<MesageNumBean>

    // 获取我的消息
    @POST("collect/user/mymessage")
    suspend fun myMessage(
        @Query("page") page: Int,
        @Query("token") token: String
    ): BaseData<List<MesageBean>>

    /**
     * 阅读消息
     */
    @POST("collect/user/readmessage")
    suspend fun readMessage(
        @Query("msg_id") msgId: Int,
        @Query("token") token: String
    ): BaseData<String>

    /**
     * 获取我的订单
     */
    @POST("collect/user/myorders")
    suspend fun myOrders(
        @Query("status") status: Int,
        @Query("page") page: Int,
        @Query("token") token: String
    ): BaseData<List<OrderPayBean>>

    /**
     * 我的收藏
     */
    @POST("collect/user/mycollect")
    suspend fun myCollect(
        @Query("page") page: String,
        @Query("token") token: String
    ): BaseData<List<CollectBean>>

    /**
     * 邀请
     */
    @POST("sale/index/invite")
    suspend fun invite(
        @Query("token") token: String,
        @Query("invite_code") inviteCode: String
    ): BaseData<String>

    /**
     * 订单支付
     */
    @POST("pay/index/index")
    suspend fun orderPay(
        @Query("sign") sign: String,
        @Query("order_type") orderType: Int,
        @Query("pay_type") payType: Int,
        @Query("token") token: String
    ): BaseData<OrderPayBean>

    /**
     * 获取订单支付结果
     */
    @POST("pay/index/paycheck")
    suspend fun orderPayCheck(
        @Query("orderno") orderNo: String,
        @Query("token") token: String
    ): BaseData<OrderPayBean>

    /**
     * 取消订单支付
     */
    @POST("pay/index/paycancel")
    suspend fun orderPayCancel(
        @Query("orderno") orderNo: String,
        @Query("token") token: String
    ): BaseData<OrderPayBean>

    /**
     * 获取订单详情
     */
    @POST("collect/user/orderdetail")
    suspend fun orderdetail(
        @Query("orderno") orderNo: String,
        @Query("status") status: Int,
        @Query("token") token: String
    ): BaseData<OrderPayBean>

    /**
     * 首页商品列表
     */
    @GET("good/goods/list")
    suspend fun reqCollectionList(
        @Query("cateId") cateId: Int,
        @Query("page") page: Int,
        @Query("offset") offset: Int,
        @Query("keywords") keywords: String?
    ): BaseData<List<CollectionBean>>

    /**
     * 全部订阅
     */
    @POST("good/goods/allsubscribe")
    suspend fun reqAllSubscribe(@Query("token") token: String?): BaseData<String>

    /**
     * 藏品详情
     */
    @GET("collect/user/collectdetail")
    suspend fun reqCollectionDetail(
        @Query("tid") tid: String?,
        @Query("token") token: String?
    ): BaseData<CollectBean>

    /**
     * 商品详情
     */
    @GET("good/goods/detail")
    suspend fun reqProductDetail(@Query("good_code") goodCode: String?): BaseData<CollectionBean>

    /**
     * 订阅
     */
    @POST("good/goods/subscribe")
    suspend fun reqCollectionSubscribe(
        @Query("token") token: String?,
        @Query("good_code") goodCode: String?
    ): BaseData<String>

    /**
     * 实名
     */
    @POST("collect/user/verify")
    suspend fun verifyRealName(
        @Query("token") token: String,
        @Query("idcard") idcard: String,
        @Query("name") name: String
    ): BaseData<String>

    /**
     * 修改用户名
     */
    @POST("collect/user/modifyname")
    suspend fun modifyName(
        @Query("token") token: String,
        @Query("nickname") nickname: String
    ): BaseData<String>
}
