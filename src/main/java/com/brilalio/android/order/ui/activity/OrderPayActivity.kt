/*
 * Shows a checkout screen for the item passed in the intent extra "order_state_info", lets the
 * user choose between two payment types, and submits an encrypted order request through
 * OrderViewModel. initViews binds the views, reads the extra, wires the click listeners, fills in
 * the goods details, applies the default payment type and then observes two view-model results.
 * When the pay result carries data, it is stored in orderPayBean and handed to the Alipay app
 * through a deep link. orderInfo, orderPayBean and payType are the state shared between these
 * steps.
 */
package com.brilalio.android.order.ui.activity

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.brilalio.android.base.BaseMvvmActivity
import com.brilalio.android.home.beans.CollectionBean
import com.brilalio.android.order.bean.OrderPayBean
import com.brilalio.android.order.viewmodel.OrderViewModel
import com.brilalio.android.util.ToastUtils
import com.brilalio.android.util.ClickDebounce
import com.brilalio.android.util.AesUtils
import com.brilalio.android.util.UserSession
import com.brilalio.android.util.loadRoundImage
import com.brilalio.android.widget.TitleBar
import com.taolianlian.android.R
import app.AppContextHolder

class OrderPayActivity:BaseMvvmActivity<OrderViewModel>() {

    /**
     * Payment type codes; payType holds one of them and passes it unchanged to orderPay.
     */
    companion object {
        private const val WEIXIN_PAY=2
        private const val ALI_PAY=1
    }

    private var titleBar:TitleBar?=null
    private var lineView:View?=null
    private var cancelButton:TextView?=null
    private var paymentButton:TextView?=null
    private var timerIcon:ImageView?=null
    private var timerText:TextView?=null
    private var stateText:TextView?=null
    private var successView:View?=null
    private var goodsIcon:ImageView?=null
    private var nameText:TextView?=null
    private var authorText:TextView?=null
    private var numText: TextView?=null
    private var priceText:TextView?=null
    private var payPriceText: TextView?=null
    private var payButton:TextView?=null
    private var weixinPayLayout:RelativeLayout?=null
    private var aliPayLayout:RelativeLayout?=null
    private var weixinPaySelectIcon:ImageView?=null
    private var aliPaySelectIcon: ImageView?=null
    /**
     * Stays null if the intent lacks the extra; bindGoodsInfo and requestOrderPay then do nothing.
     */
    private var orderInfo:CollectionBean?=null
    /**
     * Replaced by every pay result, null included; openAlipay dereferences it with !!, so it must
     * run only after the non-null check in the observer.
     */
    private var orderPayBean:OrderPayBean?=null

    /**
     * Changed only by selectPayType and read by submitPay and requestOrderPay; defaults to
     * ALI_PAY.
     */
    private var payType=ALI_PAY
    override fun getLayoutId(): Int {
        return R.layout.activity_order_pay
    }

    override fun initViews() {
        super.initViews()

        titleBar=findViewById<TitleBar>(R.id.titleContainer)
        lineView=findViewById<View>(R.id.order_line)
        cancelButton =findViewById<TextView>(R.id.order_cancel)
        paymentButton =findViewById<TextView>(R.id.order_payment)
        // Starts with the line, cancel and payment views hidden; bindData makes lineView visible
        // again, while the two buttons stay hidden.
        lineView?.visibility= View.INVISIBLE
        cancelButton?.visibility= View.GONE
        paymentButton?.visibility= View.GONE
        timerIcon =findViewById<ImageView>(R.id.order_timer_icon)
        timerText=findViewById<TextView>(R.id.order_timer_tv)
        successView=findViewById<View>(R.id.order_suc_tv)
        successView?.visibility= View.GONE
        stateText=findViewById<TextView>(R.id.order_state)
        goodsIcon=findViewById<ImageView>(R.id.order_icon)
        nameText=findViewById<TextView>(R.id.order_name)
        authorText=findViewById<TextView>(R.id.order_author)
        numText =findViewById<TextView>(R.id.order_num)
        priceText=findViewById<TextView>(R.id.order_price)
        payPriceText = findViewById<TextView>(R.id.pay_price)
        payButton =findViewById<TextView>(R.id.order_pay_btn)
        weixinPayLayout =findViewById<RelativeLayout>(R.id.weixin_pay_rl)
        aliPayLayout =findViewById<RelativeLayout>(R.id.ali_rl)
        weixinPaySelectIcon =findViewById<ImageView>(R.id.weixin_pay_select)
        aliPaySelectIcon = findViewById<ImageView>(R.id.ali_pay_select)

        intent?.let {
            orderInfo=it.getParcelableExtra<CollectionBean>("order_state_info");

        }

        weixinPayLayout?.setOnClickListener {
            selectPayType(WEIXIN_PAY)
        }

        aliPayLayout?.setOnClickListener {
            selectPayType(ALI_PAY)
        }

        // Taps that ClickDebounce reports as too fast are dropped, so a double tap does not send
        // two pay requests.
        payButton?.setOnClickListener {
            if(ClickDebounce.isFastClick()){
                return@setOnClickListener
            }
            submitPay()
        }

        bindGoodsInfo()
        // Applies the select and unselect icons for the default payType, since no layout has been
        // tapped yet.
        selectPayType(payType)




        // Every posted result overwrites orderPayBean; only a non-null data launches the Alipay
        // handoff.
        mViewModel.orderPayBean.observe(this){
            orderPayBean = it.data
            if(orderPayBean!=null){
                openAlipay()
            }
        }
        // Shows the returned orderStatus as a toast; nothing is shown when data is null.
        mViewModel.orderPayCheckBean.observe(this){
            it.data?.run {
                ToastUtils.postToast(orderStatus.toString())
            }
        }
    }
    /**
     * Loads the image only when good_url is non-null and shows sale_price in both the item price
     * and the amount to pay.
     */
    private fun bindGoodsInfo(){
        orderInfo?.let {
            val icon=it.good_url
            icon?.run {
                goodsIcon?.let {
                    it.loadRoundImage(icon,10F)
                }
            }
            nameText?.text=it.good_name
            authorText?.text="创作者："+it.good_author;
            numText?.text="限量："+it.total_stock+"份";
            priceText?.text="￥"+it.sale_price;
            payPriceText?.text="￥"+it.sale_price;
        }
    }
    /**
     * Dispatches on the current payType; ALI_PAY leads to requestOrderPay.
     */
    private fun submitPay(){
        when(payType){
            ALI_PAY->{
                requestOrderPay()
            }
            WEIXIN_PAY->{

            }
        }
    }

    private fun requestOrderPay(){
        orderInfo?.let {
            // The payload joins good_code, the literal "-1-" and discount_price; for good_code
            // "A1" and discount_price 9.9 it is "A1-1-9.9" before encryption.
            val payload=it.good_code+"-1-"+it.discount_price
            val sign=AesUtils.encrypt(payload)
            mViewModel.orderPay(sign,1,payType,UserSession.getToken())
        }
    }

    /**
     * Sets the chosen icon to selected and the other to unselected, then records the type; any
     * other value changes nothing.
     */
    private fun selectPayType(type:Int){
        when(type){
            ALI_PAY->{
                aliPaySelectIcon?.setBackgroundResource(R.mipmap.icon_pay_select)
                weixinPaySelectIcon?.setBackgroundResource(R.mipmap.icon_pay_unselect)
                payType=ALI_PAY
            }
            WEIXIN_PAY->{
                weixinPaySelectIcon?.setBackgroundResource(R.mipmap.icon_pay_select)
                aliPaySelectIcon?.setBackgroundResource(R.mipmap.icon_pay_unselect)
                payType=WEIXIN_PAY
            }
        }
    }


    override fun bindData() {
        lineView?.visibility= View.VISIBLE
        timerIcon?.visibility= View.VISIBLE
        timerText?.visibility= View.VISIBLE
        stateText?.visibility= View.VISIBLE
        stateText?.text="待支付"
        // titleBar is assumed to be bound by initViews; the !! throws if the layout has no
        // titleContainer view.
        titleBar!!.setTitle("订单支付")
        titleBar!!.setLeftImageVisible(true)
        // The back arrow closes the screen, and the lambda returns false.
        titleBar!!.setUpLeftImage {
            finish()
            false
        }
    }

    /**
     * Shows a toast instead of launching when no app resolves the Alipay scheme.
     */
    private fun openAlipay(){
        if(isAlipayInstalled()){
            val sAlipayScheme = "alipays://platformapi/startapp?saId=10000007&qrcode="
            val qrCodeInfo = orderPayBean!!.payinfo
            val intentForDeepLink = Intent()
            intentForDeepLink.setAction(Intent.ACTION_VIEW)
            // payinfo is appended raw to the query, so for payinfo "xyz" the URI ends in
            // "&qrcode=xyz"; no URL encoding is applied.
            val contentUrl = Uri.parse(sAlipayScheme + qrCodeInfo)
            intentForDeepLink.setData(contentUrl)
            startActivity(intentForDeepLink)
        }else{
            ToastUtils.postToast("未安装支付宝！")
        }

    }
    private fun isAlipayInstalled():Boolean {
        // Uses the application context from AppContextHolder; if it is null, result stays false.
        val context = AppContextHolder.getInstance().getMainAppContext()
        var result = false
        context?.run {
            val intent = Intent()
            intent.setData(Uri.parse("alipays://platformapi/startApp"))
            // resolveActivity returns null when no installed activity handles the data URI, which
            // makes the result false.
            val componentName = intent.resolveActivity(packageManager)
            result = componentName != null
        }
        Log.d("isInstalledAliPay", "isInstalledAliPay result = $result")
        return result
    }

    /**
     * onResume and onDestroy only delegate to the base class.
     */
    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
    }


}
