/*
 * Exposes order actions (paying, checking and cancelling a payment, listing orders and loading one
 * order's detail) to the UI as LiveData. Each public method hands launchRequest from BaseViewModel
 * a target LiveData, an error handler and a request lambda that calls a fresh OrderRepo. Error
 * results are shown as a toast of their msg. Observers read each result from the matching field.
 */
package com.brilalio.android.order.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.brilalio.android.base.BaseData
import com.brilalio.android.base.BaseViewModel
import com.brilalio.android.order.bean.OrderPayBean
import com.brilalio.android.order.repo.OrderRepo
import com.brilalio.android.util.ToastUtils

/**
 * 自定义ViewModel，用于拉起各种接口
 * */
class OrderViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Preset with a fixed string and exposed read-only through text; nothing here changes it
     * afterwards.
     */
    private val _text = MutableLiveData<String>().apply {
        value = "This is mine Fragment"
    }
    val text: LiveData<String> = _text

    /**
     * These fields are var, so reassigning one would leave existing observers on the old instance.
     */
    var orderPayBean: MutableLiveData<BaseData<OrderPayBean>> = MutableLiveData()

    /**
     * Kept apart from orderPayBean so a check or cancel result does not overwrite what pay
     * observers receive.
     */
    var orderPayCheckBean: MutableLiveData<BaseData<OrderPayBean>> = MutableLiveData()

    var orderCancelState: MutableLiveData<BaseData<OrderPayBean>> = MutableLiveData()

    var myOrders: MutableLiveData<BaseData<List<OrderPayBean>>> = MutableLiveData()

    var orderDetail: MutableLiveData<BaseData<OrderPayBean>> = MutableLiveData()

    fun orderPay(sign: String, orderType: Int, payType: Int, token: String) {
        launchRequest(
            liveData = orderPayBean,
            error = { result ->
                ToastUtils.postToast(result.msg)
            },
            request = {
                OrderRepo().orderPay(sign, orderType, payType, token)
            })
    }


    fun orderPayCheck(orderNo: String) {
        launchRequest(
            liveData = orderPayCheckBean,
            error = { result ->
                ToastUtils.postToast(result.msg)
            },
            request = {
                OrderRepo().orderPayCheck(orderNo)
            })
    }


    fun orderPayCancel(orderNo: String) {
        launchRequest(
            liveData = orderCancelState,
            error = { result ->
                ToastUtils.postToast(result.msg)
            },
            request = {
                OrderRepo().orderPayCancel(orderNo)
            })
    }


    fun myOrders(status: Int, page: Int) {
        // Passes false as launchRequest's first argument, whereas the pay calls leave it at its
        // default.
        launchRequest(
            false,
            myOrders,
            error = { result ->
                ToastUtils.postToast(result.msg)
            },
            request = {
                OrderRepo().myOrders(status, page)
            })
    }

    /**
     * Uses the same false argument as myOrders and publishes to orderDetail.
     */
    fun orderdetail(orderno: String, status: Int) {
        launchRequest(
            false,
            orderDetail,
            error = { result ->
                ToastUtils.postToast(result.msg)
            },
            request = {
                OrderRepo().orderdetail(orderno, status)
            })
    }


}
