/*
 * Shows the bottom purchase bar of a product details screen and picks which purchase controls and
 * price are visible from a CollectionBean. The order is bought, then off-line, then coming soon,
 * sold out, group order or single order. Taps on the buy-now, single-pay and group-pay controls go
 * to a DetailsBottomListener. For a coming-soon item whose countdown is at most a day, a
 * main-looper Handler redraws the remaining time every 500 ms from the shared startTime; when time
 * runs out, showOnSaleButtons swaps in the order buttons. A longer or missing countdown shows the
 * sale date or time instead. The Handler queue is cleared on every new bean and when the view is
 * detached.
 */
package com.brilalio.android.details.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brilalio.android.R
import com.brilalio.android.home.beans.CollectionBean
import com.brilalio.android.util.CalendarUtils
import com.brilalio.android.util.LogUtils
import listener.DetailsBottomListener

class ProductDetailsBottomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Receives the buy-now, single-pay and group-pay taps; while it is null those taps do nothing.
     */
    var detailsBottomListener: DetailsBottomListener? = null
    /**
     * Holds the bean last passed to setCollectionData; showOnSaleButtons reads it when the
     * countdown ends, so replacing it mid-countdown decides which buttons appear.
     */
    var collectionBean: CollectionBean? = null
    /**
     * Wall-clock milliseconds of the last real countdown computation; showSaleCountdown skips any
     * call whose current time is not later than this.
     */
    var lastTime: Long = 0

    //开售统计的开始时间
    private var startTime: Long = System.currentTimeMillis()

    init {
        // Inflating with attachToRoot true makes the layout's views children of this view, so the
        // findViewById calls below and in every other method find them; bindClickListeners must
        // run after this.
        LayoutInflater.from(context).inflate(com.taolianlian.android.R.layout.view_product_details_bottom, this, true)
        setBackgroundColor(ContextCompat.getColor(getContext(), com.taolianlian.android.R.color.bg_color_272727))
        bindClickListeners()
    }

    /**
     * The sold-out, bought and coming-soon controls get empty listeners, which makes them
     * clickable and makes them consume taps without any effect.
     */
    private fun bindClickListeners() {
        //立即购买
        findViewById<TextView>(R.id.buyItNowBtn).setOnClickListener {
            detailsBottomListener?.onBuyItNowClick()
        }

        //已售空
        findViewById<TextView>(R.id.soldOutBtn).setOnClickListener {
        }

        //已购买
        findViewById<TextView>(R.id.alreadyBoughtBtn).setOnClickListener {

        }

        //即将开售
        findViewById<LinearLayout>(R.id.comingSoonBtn).setOnClickListener {

        }

        //单独下单
        findViewById<LinearLayout>(R.id.singlePayLayout).setOnClickListener {
            detailsBottomListener?.onSinglePayClick()
        }

        //团单下单
        findViewById<LinearLayout>(R.id.groupPayLayout).setOnClickListener {
            detailsBottomListener?.onGroupPayClick()
        }

    }

    //设置商品信息, 并展示不同的购买方式
    fun setCollectionData(collectionBean: CollectionBean?) {
        this.collectionBean = collectionBean
        // Cancels any countdown tick left from a previous bean before the new state is chosen;
        // with a null bean the method stops after this and the views keep their old state.
        mHandler.removeCallbacksAndMessages(null)
        collectionBean?.let {
            // A startCountDown already stored on the bean is reused as the countdown anchor.
            // Example: first shown at time T with countdown 600 s, the bean gets startCountDown =
            // T; shown again at T+100 s, it shows 500 s remaining instead of restarting at 600.
            startTime = if ((it.startCountDown ?: 0) > 0) {
                it.startCountDown!!
            } else {
                System.currentTimeMillis()
            }
            // isbuy == 1 is checked first, so a bought item shows the bought state whatever its
            // status or sale flags are.
            if (it.isbuy == 1) {//已购买
                findViewById<CollectionMoneyView>(R.id.collectionPriceText).setMoneyNum(it.sale_price)

                //立即购买
                findViewById<TextView>(R.id.buyItNowBtn).visibility = GONE
                //已售空
                findViewById<TextView>(R.id.soldOutBtn).visibility = GONE
                //已购买
                findViewById<TextView>(R.id.alreadyBoughtBtn).visibility = VISIBLE
                //即将开售
                findViewById<LinearLayout>(R.id.comingSoonBtn).visibility = GONE
                //单独下单
                findViewById<FrameLayout>(R.id.orderSeparatelyLayout).visibility = VISIBLE
                // 团购下单
                findViewById<LinearLayout>(R.id.groupPurchaseLayout).visibility = GONE
            } else {
                // Any good_status other than 1 falls to the off-line branch.
                if (it.good_status == 1) {//上线
                    if (it.isstart == 2) {//即将开售
                        findViewById<CollectionMoneyView>(R.id.collectionPriceText).setMoneyNum(it.sale_price)
                        //即将开售
                        findViewById<LinearLayout>(R.id.comingSoonBtn).visibility = VISIBLE
                        //立即购买
                        findViewById<TextView>(R.id.buyItNowBtn).visibility = GONE
                        //已售空
                        findViewById<TextView>(R.id.soldOutBtn).visibility = GONE
                        //已购买
                        findViewById<TextView>(R.id.alreadyBoughtBtn).visibility = GONE
                        //单独下单
                        findViewById<FrameLayout>(R.id.orderSeparatelyLayout).visibility = VISIBLE
                        // 团购下单
                        findViewById<LinearLayout>(R.id.groupPurchaseLayout).visibility = GONE
                        // Writes the anchor back onto the bean, so later setCollectionData calls
                        // with the same bean keep counting from the first display.
                        it.startCountDown = startTime
                        startSaleCountdown(it.countdown, it.sale_time)
                    } else if (it.isstart == 3) {//已售空
                        findViewById<CollectionMoneyView>(R.id.collectionPriceText).setMoneyNum(it.sale_price)
                        //立即购买
                        findViewById<TextView>(R.id.buyItNowBtn).visibility = GONE
                        //已售空
                        findViewById<TextView>(R.id.soldOutBtn).visibility = VISIBLE
                        // The same sold-out button is reused for the off-line state with a
                        // different text.
                        findViewById<TextView>(R.id.soldOutBtn).setText(com.taolianlian.android.R.string.collection_soldout_text)
                        //已购买
                        findViewById<TextView>(R.id.alreadyBoughtBtn).visibility = GONE
                        //即将开售
                        findViewById<LinearLayout>(R.id.comingSoonBtn).visibility = GONE
                        //单独下单
                        findViewById<FrameLayout>(R.id.orderSeparatelyLayout).visibility = VISIBLE
                        // 团购下单
                        findViewById<LinearLayout>(R.id.groupPurchaseLayout).visibility = GONE
                    } else {
                        // order_type 2 shows the group layout with both the single and the
                        // discount price; every other value shows the single buy-now layout.
                        if (it.order_type == 2) {
                            // 拼团商品
                            //单独下单价格
                            findViewById<CollectionMoneyView>(R.id.singlePriceText).setMoneyNum(it.sale_price)
                            //拼团价格
                            findViewById<CollectionMoneyView>(R.id.groupPriceText).setMoneyNum(it.discount_price)
                            //单独下单
                            findViewById<FrameLayout>(R.id.orderSeparatelyLayout).visibility = GONE
                            // 团购下单
                            findViewById<LinearLayout>(R.id.groupPurchaseLayout).visibility = VISIBLE

                        } else {
                            // 单独下单商品
                            findViewById<CollectionMoneyView>(R.id.collectionPriceText).setMoneyNum(it.sale_price)
                            //立即购买
                            findViewById<TextView>(R.id.buyItNowBtn).visibility = VISIBLE
                            //已售空
                            findViewById<TextView>(R.id.soldOutBtn).visibility = GONE
                            //已购买
                            findViewById<TextView>(R.id.alreadyBoughtBtn).visibility = GONE
                            //即将开售
                            findViewById<LinearLayout>(R.id.comingSoonBtn).visibility = GONE
                            //单独下单
                            findViewById<FrameLayout>(R.id.orderSeparatelyLayout).visibility = VISIBLE
                            // 团购下单
                            findViewById<LinearLayout>(R.id.groupPurchaseLayout).visibility = GONE
                        }
                    }
                } else {//已下线
                    findViewById<CollectionMoneyView>(R.id.collectionPriceText).setMoneyNum(it.sale_price)
                    //立即购买
                    findViewById<TextView>(R.id.buyItNowBtn).visibility = GONE
                    //已售空
                    findViewById<TextView>(R.id.soldOutBtn).visibility = VISIBLE
                    findViewById<TextView>(R.id.soldOutBtn).setText(com.taolianlian.android.R.string.collection_offline_text)
                    //已购买
                    findViewById<TextView>(R.id.alreadyBoughtBtn).visibility = GONE
                    //即将开售
                    findViewById<LinearLayout>(R.id.comingSoonBtn).visibility = GONE
                    //单独下单
                    findViewById<FrameLayout>(R.id.orderSeparatelyLayout).visibility = VISIBLE
                    // 团购下单
                    findViewById<LinearLayout>(R.id.groupPurchaseLayout).visibility = GONE
                }
            }
        }
    }

    //刷新下单按钮
    private fun showOnSaleButtons() {
        // Re-checks the stored bean; if it was replaced by one that is no longer on sale with
        // isstart 2, nothing changes when the countdown ends.
        collectionBean?.let {
            if (it.good_status == 1 && (it.isstart
                    == 2)
            ) {
                if (it.order_type == 2) {
                    // 拼团商品
                    //单独下单价格
                    findViewById<CollectionMoneyView>(R.id.singlePriceText).setMoneyNum(it.sale_price)
                    //拼团价格
                    findViewById<CollectionMoneyView>(R.id.groupPriceText).setMoneyNum(it.discount_price)
                    //单独下单
                    findViewById<FrameLayout>(R.id.orderSeparatelyLayout).visibility = GONE
                    // 团购下单
                    findViewById<LinearLayout>(R.id.groupPurchaseLayout).visibility = VISIBLE

                } else {
                    // 单独下单商品
                    findViewById<CollectionMoneyView>(R.id.collectionPriceText).setMoneyNum(it.sale_price)
                    //立即购买
                    findViewById<TextView>(R.id.buyItNowBtn).visibility = VISIBLE
                    //已售空
                    findViewById<TextView>(R.id.soldOutBtn).visibility = GONE
                    //已购买
                    findViewById<TextView>(R.id.alreadyBoughtBtn).visibility = GONE
                    //即将开售
                    findViewById<LinearLayout>(R.id.comingSoonBtn).visibility = GONE
                    //单独下单
                    findViewById<FrameLayout>(R.id.orderSeparatelyLayout).visibility = VISIBLE
                    // 团购下单
                    findViewById<LinearLayout>(R.id.groupPurchaseLayout).visibility = GONE
                }
            }
        }
    }

    /**
     * Bound to the main looper, so the posted runnables may touch views. Properties initialize in
     * declaration order, after the init block, so init must not use this handler.
     */
    val mHandler = Handler(Looper.getMainLooper())

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The countdown's ticks stop with the screen; setCollectionData starts them again.
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * 格式化时间，不足两位的补0
     */
    private fun formatTimeValue(time: Long?, validLength: Int = 2): String {
        // Null, zero and negative values all give "00", and at most one "0" is prepended. With
        // length 2, 7 gives "07" and 12 gives "12"; with length 1, 3 gives "3".
        return if (time != null && time > 0) {
            var result = time.toString()
            if (result.length < validLength) {
                result = "0" + time
            }
            result
        } else {
            "00"
        }
    }

    /**
     * 倒计时开售提醒
     * @param countdown 距离开售剩余时长, 单位 秒
     * @return 是否继续底层需要开启定时器
     */
    private fun showSaleCountdown(startTime: Long, countdown: Long): Boolean {
        val curTime = System.currentTimeMillis()
        // Returns true without redrawing, so the repeating tick keeps running; this covers a
        // second call in the same millisecond or a clock that moved backwards.
        if (lastTime >= curTime) {

            LogUtils.e(
                "ProductDetailsBottomView", "0 showSaleCountdown ," +
                        "countdown:" + countdown + ",startTime:" + startTime
            )


            return true
        }

        // Remaining milliseconds are the countdown minus the time elapsed since startTime.
        // Example: countdown 3725 s and 2 s elapsed gives 3723000 ms, so hh 1, mm 2, ss 3 and the
        // label "1:02:03"; a zero hour still gives "00" through formatTimeValue.
        var remainingTime = countdown * 1000
        remainingTime -= (curTime - startTime)

        // Set only when a real computation happens, so skipped calls do not move the guard.
        lastTime = curTime
        return if (remainingTime > 0) {
            val hh = (remainingTime / 1000 / 60 / 60) % 60
            val mm = (remainingTime / 1000 / 60) % 60
            val ss = (remainingTime / 1000) % 60


            val timeStr = formatTimeValue(hh, 1) + ":" +
                    formatTimeValue(mm) + ":" +
                    formatTimeValue(ss)


            findViewById<TextView>(R.id.comingSoonTimeText).text = timeStr

            LogUtils.d(
                "ProductDetailsBottomView", "1 showSaleCountdown :" + timeStr
                        + ",countdown:" + countdown + ",startTime:" + startTime
                        + ",timeLeft:" + remainingTime + " ,startTime:" + startTime
            )

            true
        } else {

            LogUtils.d(
                "ProductDetailsBottomView", "2 showSaleCountdown ," +
                        "countdown:" + countdown + ",startTime:" + startTime
            )
            // False tells the tick in startSaleCountdown to stop and show the order buttons.
            false
        }
    }

    private fun startSaleCountdown(countdown: Long?, sale_time: String?) {

        // Only countdowns from 1 s to 86400 s (24 hours) tick live; null, zero, negative or longer
        // values show a static sale time instead.
        if ((countdown ?: 0) > 0 && (countdown ?: 0) <= 24 * 60 * 60) {
            mHandler.postDelayed(object : Runnable {
                override fun run() {
                    // The runnable reposts itself before checking. When the countdown is over,
                    // removeCallbacks then cancels that repost; reversing these two steps would
                    // leave one tick queued.
                    mHandler.postDelayed(this, 500)
                    var isContinue = false
                    if (countdown != null) {
                        isContinue = showSaleCountdown(startTime, countdown)
                    } else {
                        LogUtils.d(
                            "ProductDetailsBottomView", "3 showSaleCountdown countdown:" + countdown.toString() + ""
                                    + ",sale_time:" + sale_time
                        )
                    }
                    if (!isContinue) {
                        mHandler.removeCallbacks(this)
                        showOnSaleButtons()
                    }
                }
            }, 500)
            // Draws the label at once, so it is not blank for the first 500 ms before the first
            // tick.
            countdown?.let { showSaleCountdown(startTime, it) }
        } else {
            // Cancels any pending tick so it cannot overwrite the static text set below.
            mHandler.removeCallbacksAndMessages(null)
            // 默认开售时间
            val openSaleTime = CalendarUtils.parseToMillis(sale_time)
            val curTime = System.currentTimeMillis()
            var timeStr = ""

            // Only a future sale time switches to the coming-soon control; otherwise only the
            // label text is changed and the button visibility set earlier is kept.
            if (openSaleTime > curTime) { // 晚于当前时间
                //即将开售
                findViewById<LinearLayout>(R.id.comingSoonBtn).visibility = VISIBLE
                //立即购买
                findViewById<TextView>(R.id.buyItNowBtn).visibility = GONE
                //已售空
                findViewById<TextView>(R.id.soldOutBtn).visibility = GONE
                //已购买
                findViewById<TextView>(R.id.alreadyBoughtBtn).visibility = GONE
                val saleDateStr = CalendarUtils.formatTime(
                    openSaleTime,
                    CalendarUtils.DATE_FORMAT
                )
                val curDateStr = CalendarUtils.formatTime(
                    curTime,
                    CalendarUtils.DATE_FORMAT
                )
                // "Today" means both instants produce the same string under
                // CalendarUtils.DATE_FORMAT.
                if (curDateStr.equals(
                        saleDateStr
                    )
                ) { // 是今天
                    timeStr = CalendarUtils.formatTime(
                        openSaleTime,
                        CalendarUtils.TIME_FORMAT
                    )
                } else { // 不是今天
                    timeStr = CalendarUtils.formatTime(
                        openSaleTime,
                        CalendarUtils.DATE_FORMAT
                    )
                }

            } else {
                // A sale time that has already passed is shown as its date.
                timeStr = CalendarUtils.formatTime(
                    openSaleTime,
                    CalendarUtils.DATE_FORMAT
                )
            }

            findViewById<TextView>(R.id.comingSoonTimeText).text = timeStr

        }


    }

}
