/*
 * Shows one order's payment state and drives paying for it or cancelling it. bindData reads the
 * order bean, collection bean, source and status from the intent, picks a status, and sets
 * visibility and title; when the source is 1 it also asks the view model for the order detail.
 * Four view-model LiveData streams (pay, pay check, cancel, detail) feed handlers that store the
 * answer in orderPayBean, clear collectionBean and redraw through updateStateViews,
 * updateOrderInfo and refreshGoodInfo. A pay answer opens the external payment app through an
 * alipays URI; afterwards a resume dialog or an expiring countdown sends a pay check. initViews
 * must run before bindData, because bindData dereferences titleBar with !!.
 */
package com.brilalio.android.order.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.AppContextHolder
import com.brilalio.android.base.BaseData
import com.brilalio.android.base.BaseMvvmActivity
import com.brilalio.android.details.ui.CollectionDetailsActivity
import com.brilalio.android.home.beans.CollectionBean
import com.brilalio.android.order.bean.OrderPayBean
import com.brilalio.android.order.viewmodel.OrderViewModel
import com.brilalio.android.util.AesUtils
import com.brilalio.android.util.ClickDebounce
import com.brilalio.android.util.StringResUtils
import com.brilalio.android.util.StringUtils
import com.brilalio.android.util.TimeUtils
import com.brilalio.android.util.ToastUtils
import com.brilalio.android.util.UserSession
import com.brilalio.android.util.loadRoundImage
import com.brilalio.android.util.RefreshCollectionKt.setRefreshFlag
import com.brilalio.android.widget.TitleBar
import com.taolianlian.android.R
import app.dialog.OkCancelDialog
import app.dialog.PaySureDialog
import timer.CountDownTask

/**
 * Every view field stays null until initViews looks it up, and every use goes through ?. except
 * titleBar, which is dereferenced with !!. Order state lives in orderPayBean and collectionBean,
 * and the response handlers rewrite both.
 */
class OrderStateActivity : BaseMvvmActivity<OrderViewModel>() {

    private var payTipsView: TextView? = null
    private var stateInfoLayout: View? = null

    /**
     * Label and value views of the info block. updateStateViews shows or hides them per status,
     * and updateOrderInfo fills the values.
     */
    private var transactionsNumLabel: TextView? = null
    private var transactionsNumValue: TextView? = null
    private var orderNoLabel: TextView? = null
    private var orderNoValue: TextView? = null
    private var orderNoCopy: TextView? = null
    private var contractAddressLabel: TextView? = null
    private var contractAddressValue: TextView? = null
    private var contractAddressCopy: TextView? = null
    private var payNoLabel: TextView? = null
    private var payNoValue: TextView? = null
    private var createTimeLabel: TextView? = null
    private var createTimeValue: TextView? = null
    private var cancelTimeLabel: TextView? = null
    private var cancelTimeValue: TextView? = null
    private var cancelReasonLabel: TextView? = null
    private var cancelReasonValue: TextView? = null
    private var payTimeLabel: TextView? = null
    private var payTimeValue: TextView? = null
    private var payTypeLabel: TextView? = null
    private var payTypeValue: TextView? = null
    private var lookView: TextView? = null

    private var paymentButton: TextView? = null
    private var cancelButton: TextView? = null

    private var titleBar: TitleBar? = null

    /**
     * Shown only for status 3; it gets the owner's nickname and time only when the bean has an
     * owner.
     */
    private var reverseLayout: View? = null
    private var reverseTitle: TextView? = null
    private var reverseTime: TextView? = null

    private var userName: TextView? = null
    private var collectionSerial: TextView? = null

    private var userHashValue: TextView? = null
    private var userHashCopy: TextView? = null


    /**
     * Show the first transfer entry's nickname and masked address; copyQklValue copies the
     * unmasked address.
     */
    private var qklName: TextView? = null
    private var qklValue: TextView? = null
    private var qklValueCopy: TextView? = null

    /**
     * Stays null until bindData fetches the system service; the copy handlers call it through ?.,
     * so taps before that copy nothing.
     */
    private var clipboardManager: ClipboardManager? = null
    /**
     * Product data passed in the intent. Every response handler sets it to null, so it only feeds
     * refreshGoodInfo and requestPay until the first server answer.
     */
    private var collectionBean: CollectionBean? = null
    /**
     * Current order. It is set from the intent and replaced or cleared by answers. onResume, the
     * countdown's finish and the cancel dialog skip their work when it is null, and most copy
     * handlers fall back to an empty string.
     */
    private var orderPayBean: OrderPayBean? = null
    /**
     * The initial 1 never takes effect: bindData overwrites it with the intent extra, which
     * defaults to 0 when absent.
     */
    private var fromSource: Int = 1
    private var orderNo: String? = ""
    /**
     * Nullable, but bindData always assigns it from getIntExtra, which gives 0 when the extra is
     * absent, so the !! reads there do not throw.
     */
    private var state: Int? = null
    /**
     * Holds 1 or 2 and is changed only by selectPayType. startPay branches on it and requestPay
     * sends it.
     */
    private var payType = 1

    /**
     * Held so that a new countdown, a final status or onDestroy can stop the running one.
     */
    private var countDownTimer: CountDownTask? = null
    /**
     * Kept so onResume can use isAdded to see the dialog is already up and not stack a second one.
     */
    private var paySureDialog: PaySureDialog? = null

    private var cancelOrderButton: TextView? = null
    private var paymentView: TextView? = null
    private var orderLine: View? = null
    private var timerIconLayout: ConstraintLayout? = null
    private var payChooseLayout: View? = null
    private var payLayout: ConstraintLayout? = null

    private var payPrice: TextView? = null
    private var weixinPayLayout: RelativeLayout? = null
    private var aliPayLayout: RelativeLayout? = null
    private var weixinSelectIcon: ImageView? = null
    private var aliSelectIcon: ImageView? = null
    private var payInitButton: TextView? = null

    private var timerIcon: ImageView? = null
    private var timerText: TextView? = null
    private var paySucText: TextView? = null
    private var stateText: TextView? = null

    private var orderIcon: ImageView? = null
    private var orderName: TextView? = null
    private var orderAuthor: TextView? = null
    private var orderNum: TextView? = null
    private var orderPrice: TextView? = null



    override fun getLayoutId(): Int {
        return R.layout.activity_order_state
    }

    /**
     * Looks up every view, wires the click handlers and subscribes to the four view-model streams.
     * The LiveData observers are tied to this activity's lifecycle, so answers are delivered only
     * while it is at least started.
     */
    override fun initViews() {
        super.initViews()
        titleBar = findViewById(R.id.titleContainer)
        orderLine = findViewById(R.id.order_line)

        timerIconLayout = findViewById(R.id.order_timer_icon_cl)
        cancelOrderButton = findViewById(R.id.order_cancel)
        paymentView = findViewById(R.id.order_payment)
        // These start hidden; only updateStateViews reveals them, according to status.
        orderLine?.visibility = View.INVISIBLE
        cancelOrderButton?.visibility = View.GONE
        paymentView?.visibility = View.GONE

        timerIcon = findViewById(R.id.order_timer_icon)
        timerText = findViewById(R.id.order_timer_tv)
        paySucText = findViewById(R.id.order_suc_tv)
        paySucText?.visibility = View.GONE
        stateText = findViewById(R.id.order_state)

        orderIcon = findViewById(R.id.order_icon)
        orderName = findViewById(R.id.order_name)
        orderAuthor = findViewById(R.id.order_author)
        orderNum = findViewById(R.id.order_num)
        orderPrice = findViewById(R.id.order_price)

        // 提示框
        payTipsView = findViewById(R.id.order_pay_tips)

        stateInfoLayout = findViewById(R.id.order_state_info_layout)
        transactionsNumLabel = findViewById(R.id.order_info_transactions_num)
        transactionsNumValue = findViewById(R.id.order_info_transactions_num_value)
        orderNoLabel = findViewById(R.id.order_info_no)
        orderNoValue = findViewById(R.id.order_info_no_value)
        orderNoCopy = findViewById(R.id.order_info_no_copy)
        contractAddressLabel = findViewById(R.id.order_info_contract_address)
        contractAddressValue = findViewById(R.id.order_info_contract_address_value)
        contractAddressCopy = findViewById(R.id.order_info_contract_address_copy)
        payNoLabel = findViewById(R.id.order_info_pay_no)
        payNoValue = findViewById(R.id.order_info_pay_no_value)
        createTimeLabel = findViewById(R.id.order_create_time)
        createTimeValue = findViewById(R.id.order_create_time_value)
        cancelTimeLabel = findViewById(R.id.order_cancel_time)
        cancelTimeValue = findViewById(R.id.order_cancel_time_value)
        cancelReasonLabel = findViewById(R.id.order_cancel_reason)
        cancelReasonValue = findViewById(R.id.order_cancel_reason_value)
        payTimeLabel = findViewById(R.id.order_pay_time)
        payTimeValue = findViewById(R.id.order_pay_time_value)
        payTypeLabel = findViewById(R.id.order_pay_type)
        payTypeValue = findViewById(R.id.order_pay_type_value)
        lookView = findViewById(R.id.order_look)

        paymentButton = findViewById(R.id.order_payment_btn)
        cancelButton = findViewById(R.id.order_cancel_btn)

        reverseLayout = findViewById(R.id.order_state_order_reverse_layout)
        reverseTitle = findViewById(R.id.order_info_reverse_title)
        reverseTime = findViewById(R.id.order_info_reverse_time)

        val userIcon = findViewById<ImageView>(R.id.user_icon)
        userName = findViewById(R.id.user_name)
        collectionSerial = findViewById(R.id.collectionSerialText)



        userHashValue = findViewById(R.id.user_hash_value)
        userHashCopy = findViewById(R.id.user_hash_value_copy)

        val qklIcon = findViewById<ImageView>(R.id.user_qkl_icon)
        qklName = findViewById(R.id.user_qkl_name)
        qklValue = findViewById(R.id.user_qkl_value)
        qklValueCopy = findViewById(R.id.user_qkl_value_copy)

        payChooseLayout = findViewById(R.id.order_pay_choose_layout)
        payLayout = findViewById(R.id.order_pay_cl)
        payPrice = findViewById(R.id.pay_price)
        weixinPayLayout = findViewById(R.id.weixin_pay_rl)
        aliPayLayout = findViewById(R.id.ali_rl)
        weixinSelectIcon = findViewById(R.id.weixin_pay_select)
        aliSelectIcon = findViewById(R.id.ali_pay_select)
        payInitButton = findViewById(R.id.order_pay_init_btn)

        // Copy buttons. Each writes to the clipboard and shows the same toast.
        qklValueCopy?.setOnClickListener { copyQklValue() }
        userHashCopy?.setOnClickListener { copyUserHash() }
        orderNoCopy?.setOnClickListener { copyOrderNo() }
        contractAddressCopy?.setOnClickListener { copyContractAddress() }

        // Both pay buttons end in startPay, behind the shared click debounce.
        lookView?.setOnClickListener { openCollectionDetails() }
        paymentButton?.setOnClickListener { onPayClick() }
        cancelButton?.setOnClickListener { onCancelClick() }
        weixinPayLayout?.setOnClickListener { selectWeixin() }
        aliPayLayout?.setOnClickListener { selectAli() }
        payInitButton?.setOnClickListener { onPayInitClick() }

        // Paints the selection icons for the default payType 1 before any tap.
        selectPayType(payType)

        // Answer to orderPay; it carries the payinfo used to open the payment app.
        mViewModel.orderPayBean.observe(this) { data ->
            onOrderPayBeanChanged(data)
        }

        // Answer to orderPayCheck, which the resume dialog and the countdown's end send.
        mViewModel.orderPayCheckBean.observe(this) { data ->
            onOrderPayCheckChanged(data)
        }

        // Answer to orderPayCancel, which the cancel dialog sends.
        mViewModel.orderCancelState.observe(this) { data ->
            onOrderCancelStateChanged(data)
        }

        // Answer to orderdetail, which bindData requests when the source is 1.
        mViewModel.orderDetail.observe(this) { data ->
            onOrderDetailChanged(data)
        }
    }

    /**
     * Copies the full address of the first transfer entry; the view shows it masked with a label.
     * Before bindData sets clipboardManager, the copy is skipped but the toast still shows.
     */
    private fun copyQklValue() {
        val clipData = ClipData.newPlainText("Label", orderPayBean?.transferinfo?.firstOrNull()?.userAddress ?: "")
        clipboardManager?.setPrimaryClip(clipData)
        ToastUtils.postToast("复制成功!")
    }

    /**
     * Copies the full hash; the view shows it masked with a label prefix.
     */
    private fun copyUserHash() {
        val clipData = ClipData.newPlainText("Label", orderPayBean?.hashCode ?: "")
        clipboardManager?.setPrimaryClip(clipData)
        ToastUtils.postToast("复制成功!")
    }

    private fun copyOrderNo() {
        // Unlike the other copy handlers, this one copies the text the view currently shows rather
        // than a bean field.
        val clipData = ClipData.newPlainText("Label", "${orderNoValue?.text}")
        clipboardManager?.setPrimaryClip(clipData)
        ToastUtils.postToast("复制成功!")
    }

    private fun copyContractAddress() {
        // Copies the full metaTxid; status 3 shows it masked.
        val clipData = ClipData.newPlainText("Label", orderPayBean?.metaTxid ?: "")
        clipboardManager?.setPrimaryClip(clipData)
        ToastUtils.postToast("复制成功!")
    }

    private fun openCollectionDetails() {
        // Ignores rapid repeat taps; without a tokenId nothing opens.
        if (ClickDebounce.isFastClick()) return
        orderPayBean?.tokenId?.let {
            val bundle = Bundle().apply {
                putString("collect_token_id", it)
            }
            CollectionDetailsActivity.startCollectionSelf(this, bundle)
        }
    }

    private fun onPayClick() {
        if (ClickDebounce.isFastClick()) return
        startPay()
    }

    private fun onCancelClick() {
        if (ClickDebounce.isFastClick()) return
        showCancelDialog()
    }

    /**
     * Only changes the selection; startPay later answers payType 2 with a toast and stops.
     */
    private fun selectWeixin() {
        selectPayType(2)
    }

    private fun selectAli() {
        selectPayType(1)
    }

    private fun onPayInitClick() {
        if (ClickDebounce.isFastClick()) return
        startPay()
    }

    /**
     * Stores the pay answer even when its data is null, which clears the bean, and opens the
     * payment app only for a non-null one. collectionBean is dropped, so a later requestPay signs
     * only the order bean.
     */
    private fun onOrderPayBeanChanged(data: BaseData<OrderPayBean>) {
        orderPayBean = data.data
        collectionBean = null
        if (orderPayBean != null) {
            openAlipay()
        }
    }

    /**
     * A null answer keeps the previous orderPayBean but still clears collectionBean.
     */
    private fun onOrderPayCheckChanged(data: BaseData<OrderPayBean>) {
        val orderPayCheckBean = data.data
        collectionBean = null
        if (orderPayCheckBean != null) {
            orderPayBean = orderPayCheckBean
            Log.e("orderPayCheckBean", orderPayCheckBean.orderStatus.toString())
            // The bean is stored before the redraw because refreshGoodInfo reads orderPayBean, not
            // the parameter.
            updateStateViews(orderPayCheckBean.orderStatus)
            updateOrderInfo(orderPayCheckBean.orderStatus, orderPayCheckBean)
            orderPayBean = orderPayCheckBean
            refreshGoodInfo()
        }
    }

    /**
     * Clears the bean before reading the answer, so a null answer leaves no order. The resume
     * dialog, the countdown's check and the cancel dialog then have nothing to act on.
     */
    private fun onOrderCancelStateChanged(data: BaseData<OrderPayBean>) {
        Log.e("orderPayCheckBean", "orderCancelState")
        orderPayBean = null
        collectionBean = null
        val bean = data.data
        if (bean != null) {
            updateStateViews(bean.orderStatus)
            updateOrderInfo(bean.orderStatus, bean)
            orderPayBean = bean
            refreshGoodInfo()
        }
    }

    /**
     * Same redraw as the check handler; a null answer leaves the previous bean in place.
     */
    private fun onOrderDetailChanged(data: BaseData<OrderPayBean>) {
        val orderDetailResult = data.data
        collectionBean = null
        if (orderDetailResult != null) {
            updateStateViews(orderDetailResult.orderStatus)
            updateOrderInfo(orderDetailResult.orderStatus, orderDetailResult)
            orderPayBean = orderDetailResult
            refreshGoodInfo()
        }
    }

    /**
     * Reads the launch extras and draws the first state before any server answer; the detail
     * request sent here comes back through onOrderDetailChanged.
     */
    override fun bindData() {
        intent?.apply {
            orderPayBean = getParcelableExtra("order_state_info")
            collectionBean = getParcelableExtra("collection_info")
            fromSource = getIntExtra("from", 0)
            state = getIntExtra("state", 0)
            orderNo = getStringExtra("order_no")
        }

        // Without a bean from the intent the status is -1, which shows the pay-method picker.
        var localState = orderPayBean?.orderStatus ?: -1
        // For source 1 the intent status wins over the bean's. For example, from=1 with state=10
        // shows the cancelled layout and title at once, and the detail answer then redraws it.
        if (fromSource == 1) {
            localState = state!!
            mViewModel.orderdetail(orderNo!!, state!!)
        }
        updateStateViews(localState)

        // Other statuses, such as 2, 4 or 5, leave the title unset here; updateOrderInfo sets it
        // once an answer arrives.
        when (localState) {
            0, -1 -> titleBar!!.setTitle("待支付")
            3 -> titleBar!!.setTitle("订单详情")
            10 -> titleBar!!.setTitle("已取消")
        }
        titleBar!!.setLeftImageVisible(true)
        titleBar!!.setUpLeftImage { finishActivity() }

        clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // When both beans exist, the order bean is written second, so its name, author, stock and
        // price are the ones left on screen.
        refreshGoodInfo()
    }

    /**
     * Used as the title bar's back action. It closes the screen and returns false.
     */
    private fun finishActivity(): Boolean {
        finish()
        return false
    }

    /**
     * OK sends orderPayCancel with the encrypted order number, and the other button does nothing.
     * With no order bean, OK sends nothing. The answer arrives in onOrderCancelStateChanged.
     */
    private fun showCancelDialog() {
        val dialog = OkCancelDialog.create(
            {
                orderPayBean?.let {
                    val sign = AesUtils.encrypt(it.orderNo)
                    mViewModel.orderPayCancel(sign)
                }
            },
            {
            },
            StringResUtils.getResString(R.string.a_00022),
            StringResUtils.getResString(R.string.a_00018),
            StringResUtils.getResString(R.string.a_00021)
        )
        dialog.show(this.supportFragmentManager, "DialogOkAndCancelFragment")
    }

    /**
     * payType 2 only shows a toast. payType 1 needs the payment app to resolve before requestPay
     * runs. Any other value does nothing.
     */
    private fun startPay() {
        if (payType == 2) {
            ToastUtils.postToast("暂未开放，敬请期待！")
        } else if (payType == 1) {
            if (!isAliPayInstalled()) {
                ToastUtils.postToast("您尚未安装支付宝，先去安装支付宝再来下单吧")
                return
            }
            requestPay()
        }
    }

    /**
     * Asks the package manager whether any activity handles the alipays URI. If AppContextHolder
     * has no app context, the result is false.
     */
    private fun isAliPayInstalled(): Boolean {
        var result = false
        val context = AppContextHolder.getInstance().mainAppContext
        if (context != null) {
            val intent = Intent()
            val uri = Uri.parse("alipays://platformapi/startApp")
            intent.setData(uri)
            result = intent.resolveActivity(context.packageManager) != null
        }
        Log.d("isInstalledAliPay", "isInstalledAliPay result = $result")
        return result
    }

    /**
     * Both blocks run when both beans are non-null, and each sends its own pay request. Every
     * server response clears collectionBean, so after the first response only the order bean is
     * used. The signed text is code, quantity and price. For example, code "G1" with price 9.9
     * gives "G1-1-9.9". The collection path signs discount_price, while refreshGoodInfo displays
     * sale_price.
     */
    private fun requestPay() {
        collectionBean?.let {
            val signStr = "${it.good_code}-1-${it.discount_price}"
            val sign = AesUtils.encrypt(signStr)
            mViewModel.orderPay(sign, 1, payType, UserSession.getToken())
        }
        orderPayBean?.let {
            val signStr = "${it.goodCode}-1-${it.payPrice}"
            val sign = AesUtils.encrypt(signStr)
            mViewModel.orderPay(sign, 1, payType, UserSession.getToken())
        }
    }

    /**
     * Puts the bean's payinfo into the qrcode parameter of an alipays URI and starts whatever
     * activity handles it. Any exception, whether from a missing handler or from a null bean
     * hitting the !!, is caught and dropped, so the user sees no error.
     */
    private fun openAlipay() {
        try {
            val url = "alipays://platformapi/startapp?saId=10000007&qrcode=${orderPayBean!!.payinfo}"
            val intent = Intent().also {
                it.action = Intent.ACTION_VIEW
                val contentUrl = Uri.parse(url)
                it.data = contentUrl
            }
            startActivity(intent)
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Fills the texts for the status's layout and manages the countdown; -1 and unknown statuses
     * change nothing. It pairs with updateStateViews, which decides which of these texts are
     * visible.
     */
    private fun updateOrderInfo(stateInt: Int, orderPayCheckBean: OrderPayBean) {
        when (stateInt) {
            // 待支付
            0 -> {
                orderNoValue?.text = orderPayCheckBean.orderNo
                payNoValue?.text = orderPayCheckBean.partyOrderId
                createTimeValue?.text = orderPayCheckBean.createdTime
                // countdown is in seconds, so 90 becomes startCountDown(90000); a value of 0 or
                // less starts no timer.
                val countdown = orderPayCheckBean.countdown
                if (countdown > 0) {
                    startCountDown(countdown * 1000L)
                }
            }
            // 发放中
            2, 4, 5 -> {
                orderNoValue?.text = orderPayCheckBean.orderNo
                payNoValue?.text = orderPayCheckBean.partyOrderId
                createTimeValue?.text = orderPayCheckBean.createdTime
                // In these statuses paySucText shows the payment time. The countdown is stopped
                // because only status 0 runs one.
                paySucText?.text = orderPayCheckBean.payTime
                titleBar!!.setTitle("订单详情")
                countDownTimer?.cancel()
                setRefreshFlag(1)
            }
            3 -> {
                titleBar!!.setTitle("订单详情")
                countDownTimer?.cancel()

                transactionsNumValue?.text = orderPayCheckBean.goodNum
                orderNoValue?.text = orderPayCheckBean.orderNo
                contractAddressValue?.text = StringUtils.maskMiddle(orderPayCheckBean.metaTxid)
                createTimeValue?.text = orderPayCheckBean.createdTime
                payTimeValue?.text = orderPayCheckBean.payTime
                // Any other payType value leaves the previous text in place.
                if (orderPayCheckBean.payType == 1) {
                    payTypeValue?.text = "支付宝"
                } else if (orderPayCheckBean.payType == 2) {
                    payTypeValue?.text = "微信"
                }
                // Without an owner, the reverse texts keep whatever they held before.
                val owner = orderPayCheckBean.owner
                if (owner != null) {
                    reverseTitle?.text = "已完成绑定，${owner.nickName}成为了持有者"
                    reverseTime?.text = owner.cancelTime
                }
                val list = orderPayCheckBean.transferinfo
                // Only the first transfer entry is shown; an empty or null list leaves the
                // previous texts.
                if (!list.isNullOrEmpty()) {
                    val item = list[0]
                    qklName?.text = item.nickName
                    qklValue?.text = "区块链地址：${StringUtils.maskMiddle(item.userAddress)}"
                }
                userName?.text = orderPayCheckBean.authorName
                collectionSerial?.text = orderPayCheckBean.collectionCode
                userHashValue?.text = "哈希值：${StringUtils.maskMiddle(orderPayCheckBean.hashCode)}"
            }
            // 已取消
            10 -> {
                orderNoValue?.text = orderPayCheckBean.orderNo
                payNoValue?.text = orderPayCheckBean.partyOrderId
                createTimeValue?.text = orderPayCheckBean.createdTime
                cancelTimeValue?.text = orderPayCheckBean.cancelTime
                cancelReasonValue?.text = orderPayCheckBean.cancelReason
                titleBar!!.setTitle("已取消")
                countDownTimer?.cancel()
            }
            else -> {}
        }
    }

    /**
     * Sets visibility per status. Each branch touches only the views it lists, so every other view
     * keeps its previous visibility. For example, status 3 neither shows nor hides the cancel-time
     * rows, and status -1 leaves payTipsView alone. Unlisted statuses, such as 1, change nothing.
     */
    private fun updateStateViews(stateInt: Int) {
        when (stateInt) {
            // 待支付
            0 -> {
                orderLine?.visibility = View.VISIBLE
                timerIcon?.visibility = View.VISIBLE
                timerText?.visibility = View.VISIBLE
                stateText?.visibility = View.VISIBLE
                stateText?.text = "待支付"
                timerIconLayout?.visibility = View.VISIBLE
                paymentButton?.visibility = View.VISIBLE
                cancelButton?.visibility = View.VISIBLE
                paySucText?.visibility = View.GONE
                payChooseLayout?.visibility = View.GONE
                payLayout?.visibility = View.GONE

                orderNoLabel?.visibility = View.VISIBLE
                orderNoValue?.visibility = View.VISIBLE
                orderNoCopy?.visibility = View.VISIBLE

                payNoLabel?.visibility = View.VISIBLE
                payNoValue?.visibility = View.VISIBLE

                createTimeLabel?.visibility = View.VISIBLE
                createTimeValue?.visibility = View.VISIBLE

                cancelTimeLabel?.visibility = View.GONE
                cancelTimeValue?.visibility = View.GONE

                cancelReasonLabel?.visibility = View.GONE
                cancelReasonValue?.visibility = View.GONE

                stateInfoLayout?.visibility = View.VISIBLE
                payTipsView?.visibility = View.VISIBLE
            }
            // 待支付
            -1 -> {
                orderLine?.visibility = View.GONE
                // 去掉图标
                timerIcon?.visibility = View.GONE
                timerText?.visibility = View.GONE
                stateText?.visibility = View.GONE
                timerIconLayout?.visibility = View.GONE
                // 去掉下面控件
                paymentButton?.visibility = View.GONE
                cancelButton?.visibility = View.GONE
                payChooseLayout?.visibility = View.VISIBLE
                payLayout?.visibility = View.VISIBLE
                // 去掉底部控件
                stateInfoLayout?.visibility = View.GONE
            }
            // Also shows reverseLayout, lookView, and the transaction-count, contract-address,
            // pay-time and pay-type rows, which no other branch shows.
            3 -> {
                orderLine?.visibility = View.GONE
                timerIcon?.visibility = View.GONE
                timerText?.visibility = View.GONE
                stateText?.visibility = View.GONE
                timerIconLayout?.visibility = View.GONE

                reverseLayout?.visibility = View.VISIBLE
                transactionsNumLabel?.visibility = View.VISIBLE
                transactionsNumValue?.visibility = View.VISIBLE
                orderNoLabel?.visibility = View.VISIBLE
                orderNoValue?.visibility = View.VISIBLE
                orderNoCopy?.visibility = View.VISIBLE

                contractAddressLabel?.visibility = View.VISIBLE
                contractAddressValue?.visibility = View.VISIBLE
                contractAddressCopy?.visibility = View.VISIBLE

                createTimeLabel?.visibility = View.VISIBLE
                createTimeValue?.visibility = View.VISIBLE
                payTimeLabel?.visibility = View.VISIBLE
                payTimeValue?.visibility = View.VISIBLE
                payTypeLabel?.visibility = View.VISIBLE
                payTypeValue?.visibility = View.VISIBLE

                stateInfoLayout?.visibility = View.VISIBLE
                lookView?.visibility = View.VISIBLE

                payChooseLayout?.visibility = View.GONE
                payLayout?.visibility = View.GONE
                paymentButton?.visibility = View.GONE
                cancelButton?.visibility = View.GONE
            }
            // 已取消
            10 -> {
                orderLine?.visibility = View.GONE
                timerIcon?.visibility = View.GONE
                timerText?.visibility = View.GONE
                stateText?.visibility = View.GONE
                timerIconLayout?.visibility = View.GONE

                orderNoLabel?.visibility = View.VISIBLE
                orderNoValue?.visibility = View.VISIBLE
                orderNoCopy?.visibility = View.VISIBLE

                payNoLabel?.visibility = View.VISIBLE
                payNoValue?.visibility = View.VISIBLE

                createTimeLabel?.visibility = View.VISIBLE
                createTimeValue?.visibility = View.VISIBLE
                cancelTimeLabel?.visibility = View.VISIBLE
                cancelTimeValue?.visibility = View.VISIBLE
                cancelReasonLabel?.visibility = View.VISIBLE
                cancelReasonValue?.visibility = View.VISIBLE

                stateInfoLayout?.visibility = View.VISIBLE
                payTipsView?.visibility = View.VISIBLE

                payChooseLayout?.visibility = View.GONE
                payLayout?.visibility = View.GONE
                paymentButton?.visibility = View.GONE
                cancelButton?.visibility = View.GONE
            }

            // The timer layout stays visible, but it holds the status text and paySucText instead
            // of the clock.
            2, 4, 5 -> {
                orderLine?.visibility = View.VISIBLE
                timerIcon?.visibility = View.GONE
                timerText?.visibility = View.GONE
                stateText?.visibility = View.VISIBLE
                stateText?.text = "发放中"
                paySucText?.visibility = View.VISIBLE
                timerIconLayout?.visibility = View.VISIBLE

                orderNoLabel?.visibility = View.VISIBLE
                orderNoValue?.visibility = View.VISIBLE
                orderNoCopy?.visibility = View.VISIBLE

                payNoLabel?.visibility = View.VISIBLE
                payNoValue?.visibility = View.VISIBLE

                createTimeLabel?.visibility = View.VISIBLE
                createTimeValue?.visibility = View.VISIBLE

                cancelTimeLabel?.visibility = View.GONE
                cancelTimeValue?.visibility = View.GONE

                cancelReasonLabel?.visibility = View.GONE
                cancelReasonValue?.visibility = View.GONE

                stateInfoLayout?.visibility = View.VISIBLE
                payTipsView?.visibility = View.VISIBLE

                paymentButton?.visibility = View.GONE
                cancelButton?.visibility = View.GONE
                payChooseLayout?.visibility = View.GONE
                payLayout?.visibility = View.GONE
            }
        }
    }

    /**
     * Counts down from countDown milliseconds, constructed with a 1000 ms interval, and writes
     * each remaining time through TimeUtils.formatDuration.
     */
    private fun startCountDown(countDown: Long) {
        // A later status-0 answer restarts the count: the running one is stopped first.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTask(countDown, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                timerText?.text = TimeUtils.formatDuration(millisUntilFinished)
            }

            // At zero the screen does not change status itself. It sends orderPayCheck and lets
            // onOrderPayCheckChanged redraw; with no bean, nothing is sent.
            override fun onFinish() {
                timerText?.text = TimeUtils.formatDuration(0)
                orderPayBean?.let {
                    val sign = AesUtils.encrypt(it.orderNo)
                    mViewModel.orderPayCheck(sign)
                }
            }
        }
        countDownTimer?.start()
    }

    /**
     * Values other than 1 and 2 change neither the icons nor payType.
     */
    private fun selectPayType(type: Int) {
        when (type) {
            1 -> {
                aliSelectIcon?.setBackgroundResource(R.mipmap.icon_pay_select)
                weixinSelectIcon?.setBackgroundResource(R.mipmap.icon_pay_unselect)
                payType = 1
            }
            2 -> {
                weixinSelectIcon?.setBackgroundResource(R.mipmap.icon_pay_select)
                aliSelectIcon?.setBackgroundResource(R.mipmap.icon_pay_unselect)
                payType = 2
            }
        }
    }

    /**
     * Writes the product name, author, stock and price, first from collectionBean and then from
     * orderPayBean. The collection path shows sale_price and the order path shows payPrice. With
     * neither bean, nothing changes.
     */
    private fun refreshGoodInfo() {
        collectionBean?.let {
            it.good_url?.apply {
                orderIcon?.loadRoundImage(this, 10f)
            }
            orderName?.text = it.good_name
            orderAuthor?.text = "创作者：${it.good_author}"
            orderNum?.text = "限量：${it.total_stock}份"
            orderPrice?.text = "￥${it.sale_price}"

            payPrice?.text = "￥${it.sale_price}"
        }
        orderPayBean?.let {
            it.goodUrl?.apply {
                orderIcon?.loadRoundImage(this, 10f)
            }
            orderName?.text = it.goodName
            orderAuthor?.text = "创作者：${it.goodAuthor}"
            orderNum?.text = "限量：${it.totalStock}份"
            orderPrice?.text = "￥${it.payPrice}"

            payPrice?.text = "￥${it.payPrice}"
        }
    }

    /**
     * Runs on every resume, not only on return from the payment app, so any order bean with status
     * 0 brings up the confirm dialog. The isAdded check prevents a second dialog while one is
     * showing.
     */
    override fun onResume() {
        super.onResume()
        orderPayBean?.let {
            if (it.orderStatus == 0) {
                if (paySureDialog?.isAdded == true) {
                    return
                }
                // Both buttons send the same check, so whichever the user picks, the server's
                // answer decides the next state.
                paySureDialog = PaySureDialog.create(
                    {
                        val sign = AesUtils.encrypt(it.orderNo)
                        mViewModel.orderPayCheck(sign)
                        // Clearing the bean stops the next resume from reopening the dialog until
                        // a check answer stores a new bean; if that bean is still status 0, the
                        // dialog returns.
                        orderPayBean = null
                    },
                    {
                        val sign = AesUtils.encrypt(it.orderNo)
                        mViewModel.orderPayCheck(sign)
                        orderPayBean = null
                    }
                )
                paySureDialog!!.show(this.supportFragmentManager, "DialogPaySureStateFragment")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancels the timer so its finish callback does not send a check after the screen is gone.
        countDownTimer?.cancel()
    }
}
